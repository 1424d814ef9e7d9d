/*
 * Holds one text value for an XML element and converts it to and from DOM. decode checks the
 * element's local name and stores its first child's text, and encodeXML delegates to
 * buildSignedElement. The names and the error message come from strings, which the static
 * initializer fills when the class is loaded.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class SigningReason extends XmlElementBase {

    public SigningReason() {}

    public SigningReason(String value) {
        this.value = value;
    }

    public static final String tagName;

    @Override
    public byte[] encodeXML(String tag, String xmlns) {
        return buildSignedElement(strings[1], tag, xmlns);
    }

    public static SigningReason decode(Node signingReason) throws XmlException {
        int flag = DataObject.getFlag();
        // A node with any other local name throws with message strings[0]. The expected name is
        // strings[2], the same entry that becomes tagName.
        if (signingReason.getLocalName().equals(strings[2])) {

            SigningReason signingReason1 = new SigningReason();
            signingReason1.setNode(signingReason);
            Node node = signingReason.getChildNodes().item(0);
            // Only the first child is read, so text split across several child nodes keeps just
            // its first piece. With a nonzero flag or no child, the value becomes the empty string
            // rather than staying unset.
            if (flag == 0 && node != null) {
                String string2 = node.getNodeValue();
                String string3 = DomSerializer.identity(string2);
                signingReason1.setValue(string3);
                return signingReason1;
            }
            signingReason1.setValue("");
            return signingReason1;
        }
        throw new XmlException(strings[0]);
    }

    private static XmlException rethrow(XmlException xmlException) {
        return xmlException;
    }

    private static final String[] strings;

    // Decodes the class's string table
    static {
        // This is a single-part form of the table decoder: the key stays fixed at 16, and the loop
        // ends as soon as pos reaches the data length.
        String[] stringArray = new String[3];
        int n = 0;
        String data = "";
        int dataLength = "".length();
        char c = '*';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + c).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (16 ^ mask));
                k++;
            } while (k < chars.length);
            stringArray[n++] = new String(chars).intern();
            pos += c;
            if (pos >= dataLength) break;
            c = data.charAt(pos);
        }
        strings = stringArray;
        tagName = strings[2];
    }
}
