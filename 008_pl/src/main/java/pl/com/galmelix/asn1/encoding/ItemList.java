/*
 * Wraps a SEQUENCE of ExtensionItem elements and encodes it unchanged, while getItems copies the
 * elements out into a typed array. getInstance returns one shared ItemListSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.extension.ExtensionItem;
import pl.com.galmelix.asn1.extension.ItemListSpec;

public class ItemList implements ASN1Value {

    private SEQUENCE container;

    public SEQUENCE getContainer() {
        return container;
    }

    public ExtensionItem[] getItems() {
        // The array is sized from the container as it is now, so it includes elements added to the
        // SEQUENCE after construction. An element that is not an ExtensionItem throws
        // ClassCastException.
        ExtensionItem[] result = new ExtensionItem[container.size()];
        for (int i = 0; i < container.size(); ++i) {
            result[i] = (ExtensionItem) container.elementAt(i);
        }
        return result;
    }

    public ItemList(SEQUENCE container) {
        this.container = container;
    }
    private static ItemListSpec instance = new ItemListSpec();

    public static ItemListSpec getInstance() {
        return instance;
    }
    /**
     * This field is package-visible and not final, so reassigning it changes the tag that getTag
     * and encode(OutputStream) use for every instance.
     */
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
        // Passing the given tag to the container lets a caller replace the universal SEQUENCE tag,
        // as with implicit tagging. encode(OutputStream) passes SEQUENCE.TAG.
        container.encode(brokenPrototype, ostream);
    }
}
