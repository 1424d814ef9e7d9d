/*
 * Converts a group element of FieldItem children between a DOM node and serialized bytes. A static
 * initializer fills a four-entry key table through decodeChunks and decode. Every tag name and
 * error message used by serialize and parse comes from that table, so the initializer has to
 * complete before either method runs. serialize writes the group tag with the inherited valid
 * value and then appends each item's own bytes. parse builds a new group from a node's children.
 * Both methods branch on switches read from Config.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class FieldGroup extends ElementList<FieldItem> {

    public static final String TAG_NAME;

    static {
        // Both decodeChunks calls fill this array, the second starting at the slot count the first
        // returns. Indexes 0 to 3 are read later.
        String[] keys = new String[4];
        int size = decodeChunks(keys, 0, "", 14, 40);
        decodeChunks(keys, size, "", 13, 16);
        KEYS = keys;
        // TAG_NAME is the same string serialize passes to writeOpenTag as its last write.
        TAG_NAME = keys[1];
    }

    /**
     * Declaring the field after the static block is legal, because the block only assigns it by
     * simple name and never reads it.
     */
    private static final String[] KEYS;

    // Splits the data into chunks (each later chunk is prefixed by its length) and decodes them into target.
    private static int decodeChunks(String[] target, int size, String data, int chunkLength, int salt) {
        // Starting at -1 lets the first ++n land on index 0; on later passes ++n steps past the
        // length character. Example: with chunkLength 3 the first chunk is data[0..3), data[3]
        // holds the next length L, and the next chunk is data[4..4+L).
        int n = -1;
        while (true) {
            ++n;
            target[size++] = decode(data.substring(n, n + chunkLength), salt);
            n += chunkLength;
            if (n >= data.length()) {
                return size;
            }
            chunkLength = data.charAt(n);
        }
    }

    /**
     * Each char is XORed with salt and a value picked by position mod 7, so position 7 reuses
     * position 0's value. Running it twice with the same salt restores the input.
     */
    private static String decode(String chunk, int salt) {
        char[] chars = chunk.toCharArray();
        int n = 0;
        do {
            int index;
            switch (n % 7) {
                case 0: {
                    index = 98;
                    break;
                }
                case 1: {
                    index = 76;
                    break;
                }
                case 2: {
                    index = 123;
                    break;
                }
                case 3: {
                    index = 114;
                    break;
                }
                case 4: {
                    index = 81;
                    break;
                }
                case 5: {
                    index = 98;
                    break;
                }
                default: {
                    index = 49;
                    break;
                }
            }
            // For salt 40 at position 0 the mask is 40 ^ 98 = 74.
            chars[n] = (char) (chars[n] ^ (salt ^ index));
            ++n;
        } while (n < chars.length);
        return new String(chars).intern();
    }

    public FieldGroup() {
        super(new FieldItem());
    }

    /**
     * Each call uses its own XmlWriter, so calls share no output state. The same tagPrefix and
     * encoding are handed to every item.
     */
    public byte[] serialize(final String tagPrefix, final String prefix, final String encoding) {
        // The flag is read once, so every loop pass sees the same value.
        boolean b = Config.primaryFlag();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        xmlWriter.writePrefixed(tagPrefix + FieldGroup.KEYS[0], this.valid);
        // With an empty item list the loop is skipped and the final write always runs.
        for (int n = 0; n < this.items.size(); n++) {
            xmlWriter.writeRawBytes(this.items.get(n).serialize(tagPrefix, prefix + "", encoding));
            // with the flag set only the first item is written and the element is left open
            if (b) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(tagPrefix + FieldGroup.KEYS[1]);
        return xmlWriter.getOutput();
    }

    /**
     * n is stored as the group's index and passed unchanged to each FieldItem.parse.
     */
    public static FieldGroup parse(final Node node, final int n) throws XmlException {
        final FieldGroup fieldGroup = new FieldGroup();
        boolean e = Config.secondaryFlag();
        fieldGroup.setNode(node);
        fieldGroup.setIndex(n);
        final NodeList childNodes = node.getChildNodes();
        // child elements are only read while the flag is set
        if (e) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                String localName = childNodes.item(i).getLocalName();
                // Nodes without a local name, such as text nodes, are skipped.
                if (localName == null) {
                    continue;
                }
                if (localName.equals(FieldGroup.KEYS[2])) {
                    fieldGroup.items.add(FieldItem.parse(childNodes.item(i), n));
                }
            }
        }
        // This check counts all child nodes, text included, and runs whatever the flag is. Only a
        // node with no children at all fails.
        if (childNodes.getLength() == 0) {
            throw new XmlException(FieldGroup.KEYS[3]);
        }
        return fieldGroup;
    }
}
