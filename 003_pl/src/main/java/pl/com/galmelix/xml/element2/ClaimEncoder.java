/*
 * Serializes and parses a list element whose items are Claim objects, using the ElementList base
 * for the item list, the valid flag and the node and index bookkeeping. parse walks a DOM node's
 * children and turns each child whose local name equals table entry 3 into a Claim through
 * Claim.parse. toBytes writes the prefixed entry 2 with the valid flag, then each Claim's own
 * bytes, then the tag for entry 1. Tag names and the error text come from a string table that the
 * static block builds once at class load, and NAME and both methods read that table.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ClaimEncoder extends ElementList<Claim> {
    public static final String NAME;
    private static final String[] STRINGS;

    /**
     * Output order is fixed: entry 2 first, then each item's bytes in list order, then entry 1.
     * Every item is serialized with the same prefix, namespace and encoding.
     */
    public byte[] toBytes(final String prefix, final String namespaceUri, final String encoding) {
        final XmlWriter writer = new XmlWriter(namespaceUri, encoding);
        writer.writePrefixed(prefix + ClaimEncoder.STRINGS[2], this.valid);
        for (int i = 0; i < this.items.size(); ++i) {
            // String.valueOf hands the items the text "null" when the namespace URI is null, while
            // the outer writer gets the null itself.
            writer.writeRawBytes(this.items.get(i).toBytes(prefix, String.valueOf(namespaceUri), encoding));
        }
        writer.writeOpenTag(prefix + ClaimEncoder.STRINGS[1]);
        return writer.getOutput();
    }

    public ClaimEncoder() {
        super(new Claim());
    }

    /**
     * Children are matched by DOM local name, so text and comment nodes, whose local name is null,
     * are skipped. Each matching child receives the parent's index.
     */
    public static ClaimEncoder parse(final Node node, final int index) throws XmlException {
        final ClaimEncoder claims = new ClaimEncoder();
        claims.setNode(node);
        claims.setIndex(index);
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            final String localName = children.item(i).getLocalName();
            if (localName != null && localName.equals(ClaimEncoder.STRINGS[3])) {
                final Object placeholder = null;
                final Claim claim = Claim.parse(children.item(i), index);
                claims.items.add(claim);
            }
        }
        // This counts all child nodes, not just matching ones. A node holding only whitespace text
        // passes and yields an empty list; a node with no children at all throws with entry 0.
        if (children.getLength() == 0) {
            throw new XmlException(ClaimEncoder.STRINGS[0]);
        }
        return claims;
    }

    // Decodes the string table from two packed blobs of length-prefixed chunks.
    static {
        final String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each length is held as a char. Starting at pos -1, pos++ gives 0, the chunk is [0, 53),
        // and pos becomes 53. The char at 53 is the next length, and the next chunk starts at 54.
        char chunkLength = '5';
        int pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength), 112);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0018';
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
        // NAME is entry 1, the same tag toBytes writes last.
        NAME = STRINGS[1];
    }

    /**
     * XORs each char with key XOR a mask picked by position modulo 7, so the masks repeat every
     * seven characters. Running it again with the same key restores the input. The result is
     * interned.
     */
    private static String decode(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        // the first character is decoded without a length check
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
