/*
 * Wraps an existing SEQUENCE and re-encodes it unchanged, or under a tag given by the caller.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class TaggedItemSequence implements ASN1Value {
    private SEQUENCE item;

    /**
     * With a non-null context a null item throws IllegalArgumentException. With a null context the
     * constructor returns before storing anything.
     */
    public TaggedItemSequence(SEQUENCE item) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if (nodes == null) {
            return;
        }

        if (item == null) {
            throw new IllegalArgumentException();
        }

        this.item = item;
    }

    public SEQUENCE getItem() {
        return item;
    }

    static Tag tag = SEQUENCE.TAG;
    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    /**
     * tagToUse replaces the SEQUENCE tag of the wrapped item.
     */
    public void encode(Tag tagToUse, OutputStream ostream) throws IOException {
        item.encode(tagToUse, ostream);
    }

    static private TaggedItemSpec spec = new TaggedItemSpec();

    static public TaggedItemSpec getSpec() {
        return spec;
    }
}
