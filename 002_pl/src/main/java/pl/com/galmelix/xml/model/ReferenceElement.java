/*
 * Models a signature element that holds one text value and works the same way as
 * DescriptionElement. parse checks the node's local name against tagName, then stores the first
 * child's passed-through node value as the element's prefix. serialize delegates to the inherited
 * encodeSegment with a table label. A name mismatch throws an XmlException. The labels and tagName
 * come from the string table that the static block decodes, which uses its own key values.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class ReferenceElement extends AbstractSignatureElement {
    public byte[] serialize(String prefix, String indent) {
        // The output format is left to encodeSegment; this class supplies only the label.
        return encodeSegment(s[1], prefix, indent);
    }

    public static ReferenceElement parse(Node node) throws XmlException {
        if (node.getLocalName().equals(tagName)) {
            ReferenceElement reference = new ReferenceElement();
            reference.setNode(node);
            // Only the first child node's value is read; any further children are not examined.
            String value = node.getChildNodes().item(0).getNodeValue();
            reference.setPrefix(XmlSerializer.passThrough(value));
            return reference;
        } else
            throw new XmlException(s[0]);
    }

    private static final String[] s;

    // Decodes the string table.
    static {
        final String[] destination = new String[3];
        int count = 0;
        String data = "";
        int len = "".length();
        char n = '/';
        int pos = -1;
        // Each chunk is n characters long. The character just after a chunk gives the next length,
        // and the loop ends when pos reaches len.
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + n).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                // The key cycles through seven masks by position, each XORed with a fixed 66.
                chars[i] = (char) (chars[i] ^ (66 ^ mask));
                i++;
            } while (i < chars.length);
            destination[count++] = new String(chars).intern();
            if ((pos += n) < len) {
                n = data.charAt(pos);
                continue;
            }
            break;
        }
        s = destination;
    }

    /**
     * This field must stay below the static block, because source order decides when s is filled.
     */
    public static final String tagName = s[2];
}
