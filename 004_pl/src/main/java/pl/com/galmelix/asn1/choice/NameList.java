package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;

public class NameList implements ASN1Value {

    private static final Tag sequenceTag = ac.e;
    private ac items = new ac();

    private S head;
    private ac elements;

    public NameList(S head,  ac elements) {
        items.a(head);
        items.a(elements);
        this.head = head;
        this.elements = elements;
    }

    public S getHead() {
        return head;
    }

    public ac getElements() {
        return elements;
    }

    public NamedValue[] getElementArray() {
        boolean handler = PairDecoder.isInitialized();
        if (handler && this.elements == null) {
            return null;
        }
        if (handler && this.elements.a() <= 0) {
            return null;
        }
        NamedValue[] array = new NamedValue[this.elements.a()];
        int index = 0;

        while (index < array.length) {
            if (!handler) {
                return array;
            }
            array[index] = (NamedValue) (this.elements.a(index));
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
