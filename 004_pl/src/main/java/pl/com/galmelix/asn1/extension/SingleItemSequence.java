package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Wraps one existing sequence and encodes it directly with the caller's tag, adding no outer
 * layer.
 */
public class SingleItemSequence implements org.mozilla.jss.asn1.i {
    private ac item;

    public SingleItemSequence(ac item) {
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        if (nodes == null) {
            return;
        }

        // A null item would make encode fail later, so it is refused here.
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

    public void encode(ah tagToUse, OutputStream ostream)
            throws IOException {
        item.encode(tagToUse, ostream);
    }

    static private SingleItemSpec spec = new SingleItemSpec();

    static public SingleItemSpec getSpec() {
        return spec;
    }
}
