/*
 * Reads and writes a DOM element that wraps one PayloadBuilder entry. parse passes the first child
 * whose local name matches a label to PayloadBuilder.parse, and serialize writes a prefixed label,
 * the entry's encoded bytes and then the element tag through one XmlWriter. The labels and
 * ELEMENT_NAME are set once at class load by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SitemapIndex extends XmlElement {
    public static final String ELEMENT_NAME;
    private PayloadBuilder entry;
    private static final String[] labels;

    public byte[] serialize(String encoding, String prefix) {
        XmlWriter writer = new XmlWriter(encoding, prefix);
        writer.writePrefixed(labels[3], dirty);
        // The entry is encoded with the same encoding and prefix as the rest of the output, so
        // entry must be set by parse or setEntry before serialize is called.
        writer.writeRawBytes(entry.encode(encoding, prefix));
        writer.writeOpenTag(ELEMENT_NAME);
        return writer.getOutput();
    }

    public static SitemapIndex parse(Node root) throws XmlException {
        SitemapIndex sitemapIndex = new SitemapIndex();
        int[] keyTable = AbstractMessage.getKeyTable();
        NodeList childNodes = root.getChildNodes();
        // When AbstractMessage returns a key table, the element comes back without a node or
        // entry, and the empty-children check is skipped.
        if (keyTable != null)
            return sitemapIndex;
        if (childNodes.getLength() == 0)
            throw new XmlException(labels[2]);
        sitemapIndex.setNode(root);
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Text and comment nodes have a null local name and are passed over.
            if (localName == null)
                continue;
            if (localName.equals(labels[1])) {
                PayloadBuilder entry = PayloadBuilder.parse(childNodes.item(i));
                sitemapIndex.setEntry(entry);
                // Only the first matching child is read
                return sitemapIndex;
            }
        }
        return sitemapIndex;
    }

    public PayloadBuilder getEntry() {
        return entry;
    }
    public void setEntry(PayloadBuilder entry) {
        this.entry = entry;
    }

    // XORs each character with the key and a mask that depends on its position
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        // The body runs before the length check, so chunk must hold at least one character.
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 92;
                    break;
            }
            // For example, with key 47 the first character is XORed with 47 ^ 101 = 74, and
            // position 7 uses mask 101 again.
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    static {
        // Each packed string holds length-prefixed chunks that decode to the labels
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int index = -1;
        while (true) {
            // Steps past the length character, or from -1 to 0 on the first pass.
            index++;
            strings[count++] = decode(packed.substring(index, index + chunkLength), 47);
            if ((index += chunkLength) >= packedLength)
                break;
            // The char right after a chunk is the next chunk's length.
            chunkLength = packed.charAt(index);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = '.';
        index = -1;
        while (true) {
            index++;
            // The shared count makes this group continue filling strings after the first group's
            // entries.
            strings[count++] = decode(packed.substring(index, index + chunkLength), 31);
            if ((index += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(index);
        }
        labels = strings;
        ELEMENT_NAME = labels[0];
    }
}
