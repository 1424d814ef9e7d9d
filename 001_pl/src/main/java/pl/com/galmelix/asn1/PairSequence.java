package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import pl.com.galmelix.xml.Node;

/**
 * Holds a head sequence and an optional tail. Encoding writes only the inner sequence built in the
 * constructor.
 */
public class PairSequence implements org.mozilla.jss.asn1.j {

    private org.mozilla.jss.asn1.aa sequence;

    private org.mozilla.jss.asn1.aa head;

    private org.mozilla.jss.asn1.aa tail;

    private static final org.mozilla.jss.asn1.af TAG = org.mozilla.jss.asn1.aa.d;

    public PairSequence(org.mozilla.jss.asn1.aa head) {
        this.sequence = new org.mozilla.jss.asn1.aa();
        // The head goes into the inner sequence once, here. Later setHead or setTail calls do not
        // change what a(OutputStream) writes.
        this.sequence.a(head);
        this.head = head;
    }

    public org.mozilla.jss.asn1.aa getHead() {
        return head;
    }

    public void setHead(org.mozilla.jss.asn1.aa head) {
        this.head = head;
    }

    public org.mozilla.jss.asn1.aa getTail() {
        return tail;
    }

    public void setTail(org.mozilla.jss.asn1.aa tail) {
        this.tail = tail;
    }

    public Envelope4[] toElements() {
        Node[] nodes = Strings.nodes();
        // The array is sized by head.a_4(). Each element is cast to Envelope4, so any other
        // element type throws ClassCastException.
        Envelope4[] result = new Envelope4[head.a_4()];
        // with nodes set, the loop runs past the end of the array
        for (int i = 0; nodes != null || i < result.length; i++) {
            result[i] = (Envelope4) head.a(i);
        }
        return result;
    }

    @Override
    public org.mozilla.jss.asn1.af a_3() {
        return TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        sequence.a(ostream);
    }

    @Override
    public void a(org.mozilla.jss.asn1.af tag, OutputStream ostream) throws IOException {
        // The caller's tag is handed straight to the inner sequence.
        sequence.a(tag, ostream);
    }

    public static PairSequenceDecoder getDecoder() {
        return decoder;
    }

    private static final PairSequenceDecoder decoder = new PairSequenceDecoder();

    static org.mozilla.jss.asn1.af defaultTag() {
        return TAG;
    }
}
