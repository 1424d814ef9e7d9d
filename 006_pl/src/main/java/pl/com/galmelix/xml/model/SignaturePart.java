/*
 * Models an XML element that wraps one optional Content2 child, with the same encode and parse
 * pattern as its parent part. The tag, child name, error text and prefixed entry come from a
 * string table built once when the class loads. When AbstractEnvelope.getDecodedStrings() returns
 * null, encode writes only the prefixed entry and parse returns a bare instance.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignaturePart extends XmlNodeBase {
    /**
     * Field TAG
     */
    public static final String TAG;
    /**
     * Set only by parse; encode writes it only when the flag table is non-null.
     */
    private Content2 content;

    /**
     * Index 0 is the child name parse matches, 1 is the parse error message, 2 is the tag and 3 is
     * the prefixed entry that encode writes first.
     */
    private static final String[] STRINGS;

    static {
        // There are four slots; both packed literals begin with a 17-char chunk, and the second is
        // appended at the index the first call returns.
        String[] decoded = new String[4];
        int count = unpack("", '\u0011', 29, decoded, 0);
        unpack("", '\u0011', 103, decoded, count);
        STRINGS = decoded;
        // This depends on STRINGS being assigned first.
        TAG = STRINGS[2];
    }

    // Splits a packed literal into length-prefixed chunks and unmasks each one.
    private static int unpack(String packed, int firstLength, int mask, String[] out, int start) {
        int count = start;
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = unmask(packed.substring(pos, pos + length), mask);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            // Later chunk lengths come from a single prefix char, so no chunk can be longer than
            // 65535 chars.
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String unmask(String chunk, int mask) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 74;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 94;
                    break;
            }
            // The key cycles by index mod 7; index 3 gives key 26, and with mask 29 the char is
            // XORed with 26 ^ 29 = 7.
            chars[i] = (char) (chars[i] ^ (mask ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public byte[] encode(String encoding, String root) {
        String[] flags = AbstractEnvelope.getDecodedStrings();
        XmlWriter xml = new XmlWriter(encoding, root);
        // This is written whether or not the flag table is present.
        xml.writePrefixed(STRINGS[3], valid);
        if (flags != null) {
            if (content != null) {
                xml.writeRawBytes(content.serialize(encoding, root));
            }
            // Unlike AuthPart, the tag is left out entirely when the flag table is null.
            xml.writeOpenTag(TAG);
        }
        return xml.getOutput();
    }

    /*
     * Reads the first content child; nothing is read when no flags are set.
     */
    public static SignaturePart parse(Node e) throws Exception {
        // When this is null, parse returns an instance without recording the node.
        String[] flags = AbstractEnvelope.getDecodedStrings();
        SignaturePart result = new SignaturePart();
        NodeList list = e.getChildNodes();
        int i = 0;
        if (flags == null) {
            return result;
        }
        if (list.getLength() == 0) {
            // Only a childless node raises this; if there are children but none matches, the
            // instance is returned with its node set and content null.
            throw new XmlException(STRINGS[1]);
        } else {
            result.setNode(e);
        }
        for (i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();
            if (localName == null) {
                // skip unnamed nodes such as text
            } else if (localName.equals(STRINGS[0])) {
                result.setContent(Content2.parse(list.item(i)));
                // Parsing stops at the first match, so later content siblings are ignored.
                return result;
            }
        }
        return result;
    }

    public Content2 getContent() {
        return content;
    }

    public void setContent(Content2 content) {
        this.content = content;
    }
}
