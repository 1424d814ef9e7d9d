/*
 * Represents a SEQUENCE of up to two optional parts, an object identifier followed by a nested
 * sequence, and writes it through ASN1Value. The constructor builds the stored sequence once from
 * the non-null arguments, and both encode methods write that stored sequence. WrapperTemplate,
 * shared through getTemplate, reads both parts as optional and passes them to the same
 * constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Wrapper implements ASN1Value {
    /**
     * Holds only the non-null constructor arguments, so it has zero, one or two elements. The
     * setters do not change it, so encode keeps writing the constructor's values.
     */
    private SEQUENCE sequence;

    private OBJECT_IDENTIFIER first;

    private SEQUENCE second;


    public OBJECT_IDENTIFIER getFirst() {
        return first;
    }

    public void setFirst(OBJECT_IDENTIFIER first) {
        this.first = first;
    }

    public SEQUENCE getSecond() {
        return second;
    }

    public void setSecond(SEQUENCE second) {
        this.second = second;
    }

    public Wrapper(OBJECT_IDENTIFIER aFirst, SEQUENCE aSecond) {

        this.sequence = new SEQUENCE();
        // A null argument also leaves its field null, so the getter returns null for a part that
        // was absent.
        if (aFirst != null)
            this.sequence.addElement(this.first = aFirst);
        if (aSecond != null)
            this.sequence.addElement(this.second = aSecond);
    }


    private static final Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return TAG; }


    /**
     * Writes the stored sequence with its default tag.
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        SEQUENCE myActualSequence;
        myActualSequence = this.sequence;
        myActualSequence.encode(ostream);
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException
    {
        SEQUENCE myActualSequence;

        myActualSequence = this.sequence;
        // The caller's tag replaces the SEQUENCE tag; the stored elements are written unchanged.
        myActualSequence.encode(implicitTag, ostream);
    }
    private static final WrapperTemplate TEMPLATE = new WrapperTemplate();

    public static WrapperTemplate getTemplate() {
        return TEMPLATE;
    }

    static Tag defaultTag() {
        return TAG;
    }
}
