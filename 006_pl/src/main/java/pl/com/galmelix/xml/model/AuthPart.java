/*
 * Models an XML element that holds an optional Header2 and an optional SignaturePart. It turns
 * them into bytes through XmlWriter and builds itself from a DOM node. Its tag name, child names
 * and error text come from a string table that unpack and unmask build once when the class loads.
 * Both encode and parse read the shared table from AbstractEnvelope.getDecodedStrings(); when that
 * is null, encode leaves out the header and parse returns an empty instance.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class AuthPart extends XmlNodeBase {

    /**
     * Field TAG
     */
    public static final String TAG;

    /**
     * Set by parse only when a matching child comes first; encode writes it only when the shared
     * flag table is non-null.
     */
    private Header2 header;

    /**
     * Unlike the header, encode writes this whenever it is non-null, whatever the flag table
     * holds.
     */
    private SignaturePart body;

    /**
     * Indices 0 and 1 are the child names parse matches, 2 is the prefixed entry encode writes
     * first, 3 is the parse error message and 4 is the tag.
     */
    private static final String[] STRINGS;

    static {
        // There are five slots: the first unpack call fills from index 0 and returns the next free
        // index, and the second call starts there, so the two packed literals land back to back.
        String[] decoded = new String[5];
        int count = unpack("", '\u0011', 4, decoded, 0);
        unpack("", ')', 10, decoded, count);
        STRINGS = decoded;
        // This must follow the assignment to STRINGS, because TAG is copied from its last slot.
        TAG = STRINGS[4];
    }

    // Splits a packed literal into length-prefixed chunks and unmasks each one.
    private static int unpack(String packed, int firstLength, int mask, String[] out, int start) {
        // After the first chunk, each chunk is prefixed by one char whose code is its length; with
        // firstLength 4, chars 0 to 3 form the first chunk, char 4 gives the next length and
        // reading resumes at 5. The method returns one past the last slot it wrote.
        int count = start;
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = unmask(packed.substring(pos, pos + length), mask);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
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
                    key = 95;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 10;
                    break;
                default:
                    key = 119;
                    break;
            }
            // The key cycles by index mod 7; index 8 gives 8 % 7 = 1, so key is 120, and with mask
            // 4 the char is XORed with 120 ^ 4 = 124.
            chars[i] = (char) (chars[i] ^ (mask ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public byte[] encode(String encoding, String root) {
        // A null table here makes encode skip the header.
        String[] flags = AbstractEnvelope.getDecodedStrings();
        XmlWriter xml = new XmlWriter(encoding, root);
        xml.writePrefixed(STRINGS[2], valid);
        if (flags != null) {
            if (header != null) {
                xml.writeRawBytes(header.serialize(encoding, root));
            }
        }
        if (body != null) {
            xml.writeRawBytes(body.encode(encoding, root));
        }
        // The tag is written last, after the header and body bytes.
        xml.writeOpenTag(TAG);
        return xml.getOutput();

    }

    /*
     * Reads the first header or signature part child; nothing is read when no flags are set.
     */
    public static AuthPart parse(Node e) throws Exception {
        // When this is null, parse returns an instance with no node set and never looks at the
        // children.
        String[] flags = AbstractEnvelope.getDecodedStrings();
        AuthPart result = new AuthPart();
        NodeList list = e.getChildNodes();
        int i = 0;
        if (flags == null) {
            return result;
        }
        if (list.getLength() == 0) {
            // Only a node with no children at all raises this; a node with only text children
            // passes but matches nothing below.
            throw new XmlException(STRINGS[3]);
        } else {
            result.setNode(e);
        }
        for (i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();
            if (localName == null) {
                // skip unnamed nodes such as text
            } else if (localName.equals(STRINGS[1])) {
                result.setHeader(Header2.fromNode(list.item(i)));
                // The method returns on the first match, so later siblings are ignored and at most
                // one of header and body is set.
                return result;
            } else if (list.item(i).getLocalName().equals(STRINGS[0])) {
                result.setBody(SignaturePart.parse(list.item(i)));
                return result;
            }
        }
        return result;
    }

    public Header2 getHeader() {
        return header;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    public SignaturePart getBody() {
        return body;
    }

    public void setBody(SignaturePart body) {
        this.body = body;
    }
}
