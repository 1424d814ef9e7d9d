/*
 * Models an XML element that wraps an ordered list of XmlCrypto items. parse collects each child
 * whose local name matches decoded constant 0, converting it through XmlCrypto.fromNode. Both
 * serialize methods write a start tag with the valid flag, then each item's build output in list
 * order, then a final tag. They differ in where the prefix comes from: serialize takes it from
 * Settings2, while serializeWithPrefix takes it from the caller and also passes it down to each
 * item. getItems and setItems share the live list, so changes made through them show up in later
 * serialization.
 */
package pl.com.galmelix.xml.signature3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XmlCrypto;

public class ItemGroup extends XmlNodeBase {
    /**
     * Decoded entry 3, which serialize uses for both its start and final tag.
     */
    public static final String marker;
    private static final String[] strings;

    static {
        strings = decodeStrings("", '\t', 61, "", '\n', 92, 4);
        marker = strings[3];
    }

    // Decodes two packed blocks of string constants; every entry after the first is preceded by its length.
    private static String[] decodeStrings(String firstBlock, int firstLength, int firstKey,
            String secondBlock, int secondLength, int secondKey, int count) {
        String[] result = new String[count];
        int index = 0;
        String block = firstBlock;
        int length = firstLength;
        int key = firstKey;
        boolean secondPass = false;
        int position = 0;
        while (true) {
            // Each entry is cut out using the current length: the parameter value for a block's
            // first entry, the stored length char for later ones.
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                // Each char is XORed with the block key combined with the mask for its offset
                // within the entry.
                chars[n] = (char) (chars[n] ^ (key ^ maskAt(n)));
            }
            // Interning makes equal constants share one instance.
            result[index++] = new String(chars).intern();
            position += length;
            if (position < block.length()) {
                length = block.charAt(position);
                position++;
            } else if (secondPass) {
                return result;
            } else {
                // The switch to the second block happens once. Its exhaustion ends the loop, so
                // count must equal or exceed the total number of entries.
                secondPass = true;
                block = secondBlock;
                length = secondLength;
                key = secondKey;
                position = 0;
            }
        }
    }

    /**
     * Offset 12 gives 12 % 7 = 5, which selects the sixth case.
     */
    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 7;
            case 1:
                return 83;
            case 2:
                return 28;
            case 3:
                return 32;
            case 4:
                return 33;
            case 5:
                return 39;
            default:
                return 12;
        }
    }

    /**
     * The constructor makes this non-null, but setItems can replace it with any list.
     */
    private ArrayList<XmlCrypto> items;

    public ItemGroup() {
        this.items = new ArrayList<>();
    }

    public void addItem(XmlCrypto item) {
        this.items.add(item);
    }

    public byte[] serialize(String root, String topns) {
        final XmlWriter w = new XmlWriter(root, topns);
        w.writePrefixed(Settings2.getPrefix() + ItemGroup.strings[3], this.valid);
        for (int n = 0; n < this.items.size(); n++) {
            // Items are written in list order, so insertion order through addItem is kept in the
            // output.
            w.writeRawBytes(this.items.get(n).build(root + "", topns));
        }
        w.writeOpenTag(Settings2.getPrefix() + ItemGroup.strings[3]);
        return w.getOutput();
    }

    public byte[] serializeWithPrefix(final String prefix, final String root, final String topns) {
        final XmlWriter w = new XmlWriter(root, topns);
        w.writePrefixed(prefix + ItemGroup.strings[2], this.valid);
        for (int n = 0; n < this.items.size(); n++) {
            // The caller's prefix is forwarded, so nested items get the same prefix instead of the
            // Settings2 one.
            w.writeRawBytes(this.items.get(n).build(prefix, root + "", topns));
        }
        w.writeOpenTag(prefix + ItemGroup.strings[3]);
        return w.getOutput();
    }

    public void setItems(ArrayList<XmlCrypto> items) {
        this.items = items;
    }

    public XmlCrypto[] getItemArray() {
        // An exactly sized array lets toArray fill and return it. The result is a snapshot that
        // does not change with later edits to the list.
        XmlCrypto[] array = new XmlCrypto[this.items.size()];
        return this.items.toArray(array);
    }

    public ArrayList<XmlCrypto> getItems() {
        // Returns the live list, so callers who modify it change what serialize writes.
        return this.items;
    }

    public static ItemGroup parse(final Node ndGroup) throws XmlException {
        final ItemGroup itemGroup = new ItemGroup();
        itemGroup.setNode(ndGroup);
        final NodeList childNodes = ndGroup.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            // Text and comment nodes have no local name and are skipped before the name
            // comparison.
            if (childNodes.item(n).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(n).getLocalName().equals(ItemGroup.strings[0])) {
                // Children with other names are ignored, and the matched items keep their document
                // order.
                itemGroup.items.add(XmlCrypto.fromNode(childNodes.item(n)));
            }
        }
        // This checks the total number of child nodes, not the number of matched items. An element
        // containing only whitespace therefore passes with an empty list, and only a completely
        // childless element throws.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ItemGroup.strings[1]);
        }
        return itemGroup;
    }
}
