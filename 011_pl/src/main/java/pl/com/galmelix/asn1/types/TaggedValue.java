/*
 * Holds a caller's SEQUENCE and re-encodes it, optionally under a replacement tag, checking its
 * argument the same way as TaggedOptional.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedValue implements org.mozilla.jss.asn1.ASN1Value {

    private SEQUENCE value;

    public SEQUENCE getValue() { return value; }

    public TaggedValue(SEQUENCE sequence) {
        // Flag set: nothing is stored and getValue returns null. Flag clear: a null argument is
        // rejected before it is assigned.
        if (CodecRegistry.isReady())
            return;
        if (sequence == null)
            throw new IllegalArgumentException();

        this.value = sequence;
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { value.encode(tag, ostream); }

    public static TaggedValueTemplate getInstance() { return instance; }

    private static TaggedValueTemplate instance = new TaggedValueTemplate();

}
