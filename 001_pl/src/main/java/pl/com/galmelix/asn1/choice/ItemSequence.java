/*
 * Pairs an object identifier with an ItemChoice as a two-element SEQUENCE. The sequence is built
 * once in the constructor and used by both encoding methods, while head and item are also kept for
 * the getters. ItemSequenceDecoder rebuilds instances from BER, and the package-private tag() lets
 * it match the universal SEQUENCE tag.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.NodeBase;

public class ItemSequence implements ASN1Value {

    private SEQUENCE seq;

    @Override
    public Tag getTag() {

        return TAG;
    }

    public ItemSequence(OBJECT_IDENTIFIER head, ItemChoice item) {
        String flag = ListSequenceDecoder.getFlag();
        // Adding head before item fixes the encoded element order. ItemSequenceDecoder relies on
        // that order when it reads elementAt(0) and elementAt(1).
        seq = new SEQUENCE();
        seq.addElement(head);
        seq.addElement(item);
        this.head = head;
        this.item = item;
        if (flag != null)
            NodeBase.setLocked(NodeBase.isLocked());
    }

    private OBJECT_IDENTIFIER head;

    public OBJECT_IDENTIFIER getHead() {
        return head;
    }

    private ItemChoice item;

    public ItemChoice getItem() {
        return item;
    }

    private static final Tag TAG = SEQUENCE.TAG;

    public void encode(OutputStream ostream) throws IOException {
        seq.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        seq.encode(implicitTag, ostream);
    }

    private static final ItemSequenceDecoder DECODER = new ItemSequenceDecoder();

    public static ItemSequenceDecoder getDecoder() {
        return DECODER;
    }

    static Tag tag() {
        return TAG;
    }
}
