/*
 * Wraps one text-valued element. A static block builds the class's string table once. decode
 * checks an element's local name against one table entry and copies the text of its first child
 * into the inherited value. encodeXML passes that value to the inherited build with another entry.
 * The block is written before the tagName initializer, so the table is filled before tagName reads
 * from it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Issuer extends TransformBase {

    static {
        String[] decoded = new String[3];
        int count = 0;
        // packed table of length-prefixed chunks; each char is XORed with the base and a seven-step key
        String packed = "";
        int length = packed.length();
        // '#' is 35, so the first chunk covers chars 0 to 34 and the next length char sits at
        // index 35.
        char chunkLength = '#';
        int pos = -1;
        while (true) {
            // Steps past the length char; on the first pass this turns the starting -1 into 0.
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int ii = 0;
            do {
                int mask;
                switch (ii % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // The key repeats every seven chars, so ii 7 reuses the case 0 mask; the applied
                // key is 88 ^ 92 = 4 at ii 0 and 88 ^ 30 = 70 at ii 1.
                chars[ii] = (char) (chars[ii] ^ (88 ^ mask));
                ii++;
            } while (ii < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the next chunk's length char, and reaching the end of the packed text
            // ends the table.
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    private static final String[] strings;
    public static final String tagName = strings[2];

    public Issuer() {
    }

    public Issuer(String value) {
        this.value = value;
    }

    public static Issuer decode(Node node) throws XmlException {
        boolean isEnabled = DataObject.isEnabled();
        if (node.getLocalName().equals(strings[1])) {
            Issuer Issuer = new Issuer();
            Issuer.setNode(node);
            Node subnode = node.getChildNodes().item(0);
            // Text is copied only when DataObject.isEnabled() is true and a first child exists;
            // otherwise the value becomes the empty string, so decode never leaves it unset.
            if (isEnabled && subnode != null) {
                Issuer.setValue(XmlSerializer.passThrough(subnode.getNodeValue()));
            } else {
                Issuer.setValue("");
            }
            return Issuer;
        } else {
            // Any element whose local name differs from strings[1] is rejected instead of decoded.
            throw new XmlException(strings[0]);
        }
    }

    public byte[] encodeXML(String namespaceURI, String encoding) {
        return build(strings[2], namespaceURI, encoding);
    }
} // class Issuer extends TransformBase
