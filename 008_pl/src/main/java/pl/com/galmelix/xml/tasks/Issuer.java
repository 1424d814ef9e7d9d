/*
 * Wraps a single text value as an XML element. decode accepts a node only when its local name
 * matches the expected name and copies the text of its first child. encodeXML builds the element
 * through the inherited buildSignedElement. The static block fills a three-entry table that
 * supplies both names and the error message.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class Issuer extends XmlElementBase {

    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 6;
        int key = 105;
        int pos = -1;
        while (true) {
            // This table uses one block only, with the same stepping past each length character
            // and the same per-index XOR mask as in Image.
            char[] chars = encoded.substring(++pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mix;
                switch (charIndex % 7) {
                case 0:
                    mix = 85;
                    break;
                case 1:
                    mix = 5;
                    break;
                case 2:
                    mix = 5;
                    break;
                case 3:
                    mix = 121;
                    break;
                case 4:
                    mix = 90;
                    break;
                case 5:
                    mix = 106;
                    break;
                default:
                    mix = 16;
                    break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mix));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        strings = decoded;
        issuerName = strings[1];
    }

    /**
     * This field's initializer must stay below the static block, because strings is null until
     * that block has run.
     */
    private static final String textValueName = strings[0];

    /**
     * It is assigned inside the static block rather than here. It is the same entry, strings[1],
     * that encodeXML passes as the element name.
     */
    public static final String issuerName;

    public byte[] encodeXML(String prefix, String namespaceURI) {
        return buildSignedElement(strings[1], prefix, namespaceURI);
    }

    public Issuer() {
        super();
    }

    public Issuer(String val) {
        super();
        value = val;
    }

    public static Issuer decode(Node node) throws XmlException {
        int flag = DataObject.probeFlag();
        if (node.getLocalName().equals(textValueName)) {
            Issuer ret = new Issuer();
            ret.setNode(node);
            Node n = node.getChildNodes().item(0);
            // Only the first child is read. When the flag is zero or the element has no children,
            // the value becomes "" rather than staying unset.
            if (flag != 0 && n != null) {
                ret.setValue(DomSerializer.identity(n.getNodeValue()));
                return ret;
            }
            ret.setValue("");
            return ret;
        }
        // A node with any other local name is rejected with the table's error text.
        throw new XmlException(strings[2]);
    }
}
