/*
 * Serializes and parses a list element whose items are Field objects, on the same ElementList
 * base. parse turns each child node whose local name equals table entry 3 into a Field through
 * Field.parse and throws entry 1 when the node has no children. toBytes writes the prefixed entry
 * 2 with the valid flag, then each Field's bytes, then the tag for entry 0, which is also NAME.
 * All of these names come from a table that the static block fills once at class load.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class FooterEncoder extends ElementList<Field> {
    public static final String NAME;
    private static final String[] STRINGS;

    /**
     * Order is entry 2, then items in list order, then entry 0. Each Field gets the same prefix,
     * namespace and encoding.
     */
    public byte[] toBytes(final String prefix, final String namespaceUri, final String encoding) {
        final XmlWriter writer = new XmlWriter(namespaceUri, encoding);
        writer.writePrefixed(prefix + FooterEncoder.STRINGS[2], this.valid);
        for (int i = 0; i < this.items.size(); ++i) {
            // With a null namespace URI, the items receive the text "null" from String.valueOf,
            // while the outer writer receives null.
            writer.writeRawBytes(this.items.get(i).toBytes(prefix, String.valueOf(namespaceUri), encoding));
        }
        writer.writeOpenTag(prefix + FooterEncoder.STRINGS[0]);
        return writer.getOutput();
    }

    public FooterEncoder() {
        super(new Field());
    }

    /**
     * Matching uses the DOM local name, so text and comment children, whose local name is null,
     * are ignored. Every Field is parsed with the parent's index.
     */
    public static FooterEncoder parse(final Node node, final int index) throws XmlException {
        final FooterEncoder footer = new FooterEncoder();
        footer.setNode(node);
        footer.setIndex(index);
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            final String localName = children.item(i).getLocalName();
            if (localName != null && localName.equals(FooterEncoder.STRINGS[3])) {
                final Object placeholder = null;
                final Field field = Field.parse(children.item(i), index);
                footer.items.add(field);
            }
        }
        // The test is on the raw child count: whitespace-only content gives an empty footer rather
        // than an error, and only a childless node throws.
        if (children.getLength() == 0) {
            throw new XmlException(FooterEncoder.STRINGS[1]);
        }
        return footer;
    }

    // Decodes the string table from two packed blobs of length-prefixed chunks.
    static {
        final String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // '\f' is 12. The first chunk spans [0, 12). The char at 12 gives the next length, and
        // pos++ moves the next chunk's start to 13.
        char chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength), 90);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\f';
        pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength), 88);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
        // NAME is entry 0, the closing tag toBytes writes.
        NAME = STRINGS[0];
    }

    /**
     * Each char is XORed with key XOR a mask that cycles every seven positions. The same call with
     * the same key reverses it, and the result is interned.
     */
    private static String decode(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        // the first character is decoded without a length check
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
