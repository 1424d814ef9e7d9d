/*
 * Reads and writes a wrapper element that holds at most one `Header` and one `Footer`. `parse`
 * scans the node's children and stores only the first header or footer element it finds.
 * `serialize` opens with a prefixed name, adds the header bytes and then the footer bytes when
 * each is set, and ends with `TAG_NAME`. The names come from a table that the static initializer
 * fills when the class loads.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Wrapper extends XmlNodeBase {

    public static final String TAG_NAME;

    public void setHeader(final Header body) {
        this.header = body;
    }

    public void setFooter(final Footer footer) {
        this.footer = footer;
    }

    /**
     * Either field can be null; `parse` sets at most one of them, while the setters can fill both.
     */
    private Header header;
    private Footer footer;
    private static final String[] nodeNames;
    // the names are stored encoded in two packed strings and decoded once when the class loads
    static {
        // Five slots; `TAG_NAME` takes the last one.
        final String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 6;
        int mask = 125;
        boolean secondPart = false;
        // Uses the same stepping as the name table in `Container`: the character after each part
        // gives the length of the next part, and a second string with its own length and mask
        // follows the first.
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + partLength), mask);
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 42;
            mask = 10;
            secondPart = true;
            pos = -1;
        }
        nodeNames = decoded;
        TAG_NAME = nodeNames[4];
    }

    /**
     * XORs each character with `mask ^ keyPart`, and `keyPart` repeats every seven positions; for
     * example, at i = 3 `keyPart` is 105, and with mask 125 the XOR value is 125 ^ 105 = 20.
     */
    private static String decode(final String part, final int mask) {
        final char[] chars = part.toCharArray();
        int i = 0;
        do {
            final int keyPart;
            switch (i % 7) {
                case 0:
                    keyPart = 5;
                    break;
                case 1:
                    keyPart = 85;
                    break;
                case 2:
                    keyPart = 45;
                    break;
                case 3:
                    keyPart = 105;
                    break;
                case 4:
                    keyPart = 118;
                    break;
                case 5:
                    keyPart = 95;
                    break;
                default:
                    keyPart = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (mask ^ keyPart));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public Header getHeader() {
        return header;
    }

    public Footer getFooter() {
        return footer;
    }

    /**
     * The header is written before the footer regardless of the order they had in the parsed
     * document.
     */
    public byte[] serialize(final String key, final String namespace) {
        final XmlWriter wr = new XmlWriter(key, namespace);
        wr.writePrefixed(nodeNames[1], valid);
        if (this.header != null) {
            // Concatenating with "" turns a null `key` into the string "null" for the children,
            // while this writer receives the original value.
            wr.writeRawBytes(header.serialize(key + "", namespace));
        }
        if (this.footer != null) {
            wr.writeRawBytes(footer.serialize(key + "", namespace));
        }
        wr.writeOpenTag(TAG_NAME);
        return wr.getOutput();
    }

    /**
     * Because the loop stops early, a node holding both a header and a footer yields only
     * whichever comes first.
     */
    public static Wrapper parse(final Node n) throws XmlException {
        final Wrapper result = new Wrapper();
        result.setNode(n);
        final NodeList cNds = n.getChildNodes();
        for (int i = 0; i < cNds.getLength(); i++) {
            final String name = cNds.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            // reading stops at the first header or footer element found
            if (name.equals(nodeNames[2])) {
                final Header header = Header.parse(cNds.item(i));
                result.setHeader(header);
                break;
            }
            if (name.equals(nodeNames[0])) {
                final Footer child = Footer.parse(cNds.item(i));
                result.setFooter(child);
                break;
            }
        }
        // Tests the raw child count, so a node with only text children is accepted and returns
        // with both fields null.
        if (cNds.getLength() == 0) {
            throw new XmlException(nodeNames[3]);
        }
        return result;
    }

} // class
