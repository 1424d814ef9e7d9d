package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;

import pl.com.galmelix.xml.XmlNode;

public class ValueSequence implements ASN1Value {

    private static final Tag sequenceTag = ac.e;
    private ac items = new ac();

    private ChoiceValue head;
    private ac elements;

    public ValueSequence(ChoiceValue head,  ac elements) {
        boolean handler = PairDecoder.isInitialized();
        items.a(head);
        items.a(elements);
        this.head = head;
        this.elements = elements;
        if (!handler) {
            XmlNode.attach(new XmlNode[3]);
        }
    }

    public ac getElements() {
        return elements;
    }

    public void setElements(ac elements) {
        this.elements = elements;
    }

    public ChoiceValue getHead() {
        return head;
    }

    public ax[] getElementArray() {
        ax[] array = new ax[this.elements.a()];

        boolean handler = PairDecoder.needsInitialization();
        int index = 0;
        while (index < array.length) {
            if (handler) {
                return array;
            }
            array[index] = (ax) (this.elements.a(index));
            index++;
        }

        return array;
    }

    public void setHead(ChoiceValue head) {
        this.head = head;
    }

    static Tag getSequenceTag() {
        return sequenceTag;
    }

    private static final ValueSequenceDecoder decoder =
            new ValueSequenceDecoder();

    public static ValueSequenceDecoder getDecoder() {
        return decoder;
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
