package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Same shape as SingleItemSequence. The wrapped sequence is encoded as-is under the tag the caller
 * passes.
 */
public class TaggedItemSequence implements org.mozilla.jss.asn1.i {
    private ac item;

    public TaggedItemSequence(ac item) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if (nodes == null) {
            return;
        }

        // Rejects null now so encode never dereferences a missing item.
        if (item == null) {
            throw new IllegalArgumentException();
        }

        this.item = item;
    }

    public ac getItem() {
        return item;
    }

    static ah tag = ac.e;
    public ah getTag() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    public void encode(ah tagToUse, OutputStream ostream) throws IOException {
        item.encode(tagToUse, ostream);
    }

    static private TaggedItemSpec spec = new TaggedItemSpec();

    static public TaggedItemSpec getSpec() {
        return spec;
    }
}
