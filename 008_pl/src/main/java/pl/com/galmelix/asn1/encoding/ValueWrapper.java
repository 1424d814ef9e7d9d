/*
 * Wraps a caller-supplied SEQUENCE and encodes it as is, under SEQUENCE by default or under any
 * tag the caller passes. getInstance returns one shared TaggedItemSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.extension.TaggedItemSpec;

public class ValueWrapper implements ASN1Value {

    private SEQUENCE container;

    public SEQUENCE getContainer() {
        return container;
    }

    public ValueWrapper(SEQUENCE container) {
        // A null container is refused at construction, and the field is set nowhere else, so
        // getContainer and encode never see null.
        if (container == null) {
            throw new IllegalArgumentException();
        }
        this.container = container;
    }
    private static TaggedItemSpec instance = new TaggedItemSpec();

    public static TaggedItemSpec getInstance() {
        return instance;
    }
    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag brokenPrototype, OutputStream ostream) throws IOException {
        // The given tag replaces the SEQUENCE tag of the container.
        container.encode(brokenPrototype, ostream);
    }
}
