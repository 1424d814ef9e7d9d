/*
 * Wraps one SEQUENCE, the head, inside an outer SEQUENCE for encoding, and can unpack the head
 * into an Envelope4 array. A tail can be stored next to it, and decoding goes through the shared
 * PairSequenceDecoder.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import pl.com.galmelix.xml.Node;

public class PairSequence implements org.mozilla.jss.asn1.ASN1Value {

    private org.mozilla.jss.asn1.SEQUENCE sequence;

    private org.mozilla.jss.asn1.SEQUENCE head;

    private org.mozilla.jss.asn1.SEQUENCE tail;

    private static final org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;

    public PairSequence(org.mozilla.jss.asn1.SEQUENCE head) {
        // The outer sequence is fixed here. Later setHead and setTail calls change only what the
        // getters return, never the encoded bytes.
        this.sequence = new org.mozilla.jss.asn1.SEQUENCE();
        this.sequence.addElement(head);
        this.head = head;
    }

    public org.mozilla.jss.asn1.SEQUENCE getHead() {
        return head;
    }

    public void setHead(org.mozilla.jss.asn1.SEQUENCE head) {
        this.head = head;
    }

    public org.mozilla.jss.asn1.SEQUENCE getTail() {
        return tail;
    }

    public void setTail(org.mozilla.jss.asn1.SEQUENCE tail) {
        this.tail = tail;
    }

    public Envelope4[] toElements() {
        Node[] nodes = Strings.nodes();
        // The array takes the head's size, so a 3-element head gives 3 slots, each filled by
        // casting elementAt(i). A head element that is not an Envelope4 throws ClassCastException.
        Envelope4[] result = new Envelope4[head.size()];
        // with nodes set, the loop runs past the end of the array
        for (int i = 0; nodes != null || i < result.length; i++) {
            result[i] = (Envelope4) head.elementAt(i);
        }
        return result;
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        sequence.encode(ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream) throws IOException {
        // Writes the outer sequence under the caller's tag in place of the SEQUENCE tag.
        sequence.encode(tag, ostream);
    }

    public static PairSequenceDecoder getDecoder() {
        return decoder;
    }

    private static final PairSequenceDecoder decoder = new PairSequenceDecoder();

    static org.mozilla.jss.asn1.Tag defaultTag() {
        return TAG;
    }
}
