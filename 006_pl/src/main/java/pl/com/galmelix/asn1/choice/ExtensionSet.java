/*
 * Encodes a ChoiceValue followed by a SEQUENCE as an ASN.1 SEQUENCE. The pair is added to an
 * internal SEQUENCE once in the constructor, and every encode call is delegated to it. getItems
 * reads the list back and expects every element to be an INTEGER.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class ExtensionSet implements ASN1Value {

    private ChoiceValue choice;

    public ExtensionSet(ChoiceValue choice, SEQUENCE list) {

        // The encoder field initialiser runs before this body, so encoder is already non-null
        // here; the order of these two adds fixes the order of the encoded elements.
        encoder.addElement(choice);
        encoder.addElement(list);
        this.choice = choice;
        this.list = list;
    }

    private SEQUENCE list;

    public SEQUENCE getList() {
        return list;
    }

    /**
     * Changes only what getList and getItems see. encode keeps writing the list given to the
     * constructor, because the encoder is never rebuilt.
     */
    public void setList(SEQUENCE list) {
        this.list = list;
    }

    public ChoiceValue getChoice() {
        return choice;
    }

    /**
     * An empty list yields a zero-length array, and a non-INTEGER element throws
     * ClassCastException.
     */
    public INTEGER[] getItems() {
        INTEGER[] result = new INTEGER[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (INTEGER) list.elementAt(i);
        }
        return result;
    }

    /**
     * Like setList, this leaves the already built encoder, and so the encoded choice, unchanged.
     */
    public void setChoice(ChoiceValue choice) {
        this.choice = choice;
    }

    private SEQUENCE encoder = new SEQUENCE();

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream out) throws IOException {
        this.encoder.encode(out);
    }

    /**
     * Writes the same content under a caller-chosen implicit tag instead of SEQUENCE.TAG.
     */
    public void encode(Tag atag, OutputStream out) throws IOException {
        this.encoder.encode(atag, out);
    }

    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Returns the shared default instance for this type
     *
     * @return the shared default instance for this type
     */
    public static Defaults getDefault() {
        return DEFAULT;
    }

    private static final Defaults DEFAULT = new Defaults();

    static Tag getDefaultTag() {
        return TAG;
    }
}
