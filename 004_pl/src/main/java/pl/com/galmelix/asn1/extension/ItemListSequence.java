package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

/**
 * Wraps a sequence whose members are expected to be ExtensionItem instances.
 */
public class ItemListSequence implements org.mozilla.jss.asn1.i {
    private ac items;

    public ac getItems() {
        return items;
    }

    public ExtensionItem[] getItemList() {
        // The array has one slot per member. For 3 members, indexes 0 to 2 are filled.
        ExtensionItem[] result = new ExtensionItem[items.a()];
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        int i = 0;
        while (true) {
            if (i >= items.a()) {
                break;
            }

            if (nodes == null) {
                break;
            }

            // Throws ClassCastException if a member is not an ExtensionItem.
            result[i] = (ExtensionItem) items.a(i);
            i++;
        }

        return result;
    }

    public ItemListSequence(ac items) {
        this.items = items;
    }

    static ah tag = ac.e;
    public ah getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }

    public void encode(ah tagToUse, OutputStream ostream)
            throws IOException {
        items.encode(tagToUse, ostream);
    }

    static private ItemListSpec spec = new ItemListSpec();
    static public ItemListSpec getSpec() {
        return spec;
    }
}
