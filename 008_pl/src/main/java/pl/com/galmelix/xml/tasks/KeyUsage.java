/*
 * Holds a key-usage text value. decode takes a node whose local name equals keyUsageName and
 * copies the text of its first child. encodeXML builds the element with the inherited
 * buildSignedElement. The static block must run first, because all three names and messages come
 * from its table.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class KeyUsage extends XmlElementBase {

    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 8;
        int key = 8;
        int pos = -1;
        while (true) {
            // As in the other classes, ++pos skips the length character before each chunk after
            // the first, and each char is XORed with key ^ mix for its index modulo 7.
            char[] chars = encoded.substring(++pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mix;
                switch (charIndex % 7) {
                case 0:
                    mix = 123;
                    break;
                case 1:
                    mix = 96;
                    break;
                case 2:
                    mix = 21;
                    break;
                case 3:
                    mix = 82;
                    break;
                case 4:
                    mix = 43;
                    break;
                case 5:
                    mix = 82;
                    break;
                default:
                    mix = 10;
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
        keyUsageName = strings[0];
    }

    /**
     * This field is declared after the static block but assigned inside it, which Java allows for
     * a blank final.
     */
    public static final String keyUsageName;

    public byte[] encodeXML(String prefix, String namespaceURI) {
        // The element name used here is strings[2], a different table entry from the strings[0]
        // name that decode accepts.
        return buildSignedElement(strings[2], prefix, namespaceURI);
    }

    public KeyUsage() {
        super();
    }

    public KeyUsage(String val) {
        super();
        value = val;
    }

    public static KeyUsage decode(Node node) throws XmlException {
        int flag = DataObject.probeFlag();
        if (node.getLocalName().equals(keyUsageName)) {
            KeyUsage ret = new KeyUsage();
            ret.setNode(node);
            Node n = node.getChildNodes().item(0);
            // A zero flag or an element without children gives the empty string instead of the
            // first child's node value.
            if (flag != 0 && n != null) {
                ret.setValue(DomSerializer.identity(n.getNodeValue()));
                return ret;
            }
            ret.setValue("");
            return ret;
        }
        // Every node whose local name differs from keyUsageName ends up here.
        throw new XmlException(strings[1]);
    }
}
