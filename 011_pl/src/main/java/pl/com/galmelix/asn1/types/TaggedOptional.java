/*
 * Wraps a SEQUENCE given by the caller and encodes it under the SEQUENCE tag or under one the
 * caller supplies.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedOptional implements org.mozilla.jss.asn1.ASN1Value {

    private SEQUENCE value;

    public SEQUENCE getValue() { return value; }

    public TaggedOptional(SEQUENCE sequence) {
        // With the flag set, the argument is ignored, even null, and value stays null; with it
        // clear, null throws IllegalArgumentException.
        if (CodecRegistry.isReady())
            return;
        if (sequence != null) {
            value = sequence;
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    /**
     * Only the tag changes; the wrapped content is encoded as it is.
     */
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { value.encode(tag, ostream); }

    public static TaggedOptionalTemplate getInstance() { return instance; }

    private static TaggedOptionalTemplate instance = new TaggedOptionalTemplate();

}
