/*
 * Represents a SEQUENCE made of a ChoiceValue head followed by a SEQUENCE of INTEGER items. Head
 * and list are added to items, which both encode methods write. The setters change only the
 * fields, so after setHead or setElements the getters no longer match what is encoded.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.XmlNode;

public class ValueSequence implements ASN1Value {

    private static final Tag sequenceTag = SEQUENCE.TAG;
    private SEQUENCE items = new SEQUENCE();

    private ChoiceValue head;
    private SEQUENCE elements;

    public ValueSequence(ChoiceValue head,  SEQUENCE elements) {
        boolean handler = PairDecoder.isInitialized();
        items.addElement(head);
        items.addElement(elements);
        this.head = head;
        this.elements = elements;
        // Runs only when PairDecoder's flag is false.
        if (!handler) {
            XmlNode.attach(new XmlNode[3]);
        }
    }

    public SEQUENCE getElements() {
        return elements;
    }

    public void setElements(SEQUENCE elements) {
        this.elements = elements;
    }

    public ChoiceValue getHead() {
        return head;
    }

    /**
     * The array is sized from elements, so a null list throws NullPointerException. When
     * PairDecoder.needsInitialization() is true the array comes back unfilled; otherwise each item
     * is cast to INTEGER, so three items give three INTEGERs.
     */
    public INTEGER[] getElementArray() {
        INTEGER[] array = new INTEGER[this.elements.size()];

        boolean handler = PairDecoder.needsInitialization();
        int index = 0;
        while (index < array.length) {
            if (handler) {
                return array;
            }
            array[index] = (INTEGER) (this.elements.elementAt(index));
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
