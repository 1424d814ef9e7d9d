/*
 * Wraps a SEQUENCE whose elements are ExtensionItem values and re-encodes it unchanged.
 * getItemList gives the elements back as a typed array.
 */
package pl.com.galmelix.asn1.extension;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class ItemListSequence implements ASN1Value {
    private SEQUENCE items;

    public SEQUENCE getItems() {
        return items;
    }

    /**
     * The array length is always items.size(), and an empty sequence yields a zero-length array.
     * Each element is cast, so an element that is not an ExtensionItem throws ClassCastException.
     * With a null context the loop stops before copying anything and the slots stay null.
     */
    public ExtensionItem[] getItemList() {
        ExtensionItem[] result = new ExtensionItem[items.size()];
        NodeHolder[] nodes = ExtensionDecoder.getContext();

        int i = 0;
        while (true) {
            if (i >= items.size()) {
                break;
            }

            if (nodes == null) {
                break;
            }

            result[i] = (ExtensionItem) items.elementAt(i);
            i++;
        }

        return result;
    }

    public ItemListSequence(SEQUENCE items) {
        this.items = items;
    }

    static Tag tag = SEQUENCE.TAG;
    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream)
            throws IOException {
        encode(tag, ostream);
    }

    /**
     * tagToUse replaces the SEQUENCE tag, so a containing structure can apply implicit tagging.
     */
    public void encode(Tag tagToUse, OutputStream ostream)
            throws IOException {
        items.encode(tagToUse, ostream);
    }

    static private ItemListSpec spec = new ItemListSpec();
    static public ItemListSpec getSpec() {
        return spec;
    }
}
