/*
 * Represents a SEQUENCE made of an OBJECT IDENTIFIER followed by a SEQUENCE of NamedValue entries,
 * as built by PairDecoder. Both parts are added to items, the SEQUENCE that both encode methods
 * write. getElementArray reads the same list back as typed NamedValue objects.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class NameList implements ASN1Value {

    private static final Tag sequenceTag = SEQUENCE.TAG;
    private SEQUENCE items = new SEQUENCE();

    private OBJECT_IDENTIFIER head;
    private SEQUENCE elements;

    public NameList(OBJECT_IDENTIFIER head,  SEQUENCE elements) {
        items.addElement(head);
        items.addElement(elements);
        this.head = head;
        this.elements = elements;
    }

    public OBJECT_IDENTIFIER getHead() {
        return head;
    }

    public SEQUENCE getElements() {
        return elements;
    }

    /**
     * With PairDecoder's flag true, this returns null for a missing or empty list and otherwise
     * casts each item to NamedValue; for example, two items give a two-slot array. With the flag
     * false, the array is sized but returned unfilled, and a null list throws
     * NullPointerException.
     */
    public NamedValue[] getElementArray() {
        boolean handler = PairDecoder.isInitialized();
        if (handler && this.elements == null) {
            return null;
        }
        if (handler && this.elements.size() <= 0) {
            return null;
        }
        NamedValue[] array = new NamedValue[this.elements.size()];
        int index = 0;

        while (index < array.length) {
            if (!handler) {
                return array;
            }
            array[index] = (NamedValue) (this.elements.elementAt(index));
            index++;
        }
        return array;
    }

    public static PairDecoder getDecoder() {
        return decoder;
    }

    private static final PairDecoder decoder =
            new PairDecoder();

    static Tag getSequenceTag() {
        return sequenceTag;
    }

    public Tag getTag() {
        return sequenceTag;
    }

    public void encode(OutputStream ostream) throws IOException {
        items.encode(ostream);
    }

    public void encode(Tag tag, OutputStream ostream) throws IOException {
        items.encode(tag, ostream);
    }
}
