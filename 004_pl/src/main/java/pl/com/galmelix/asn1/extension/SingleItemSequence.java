/*
 * Wraps an existing SEQUENCE and re-encodes it as is, optionally under a caller-supplied tag.
 * OptionalTripleSequence uses it as its [0] component.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class SingleItemSequence implements ASN1Value {
    private SEQUENCE item;

    /**
     * With a non-null context a null item is rejected with IllegalArgumentException, so encode
     * always has a sequence to write. With a null context the constructor returns early and item
     * stays null.
     */
    public SingleItemSequence(SEQUENCE item) {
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
     * tagToUse replaces the wrapped SEQUENCE's tag, allowing implicit tagging.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        item.encode(tagToUse, ostream);
    }

    static private SingleItemSpec spec = new SingleItemSpec();

    static public SingleItemSpec getSpec() {
        return spec;
    }
}
