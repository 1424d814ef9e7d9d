/*
 * Wraps one text-valued element. The static block builds a three-entry string table and sets
 * tagName from its first entry. decode accepts only an element whose local name matches that entry
 * and copies its first child's text into the inherited value. encodeXML hands the value to the
 * inherited build together with another table entry.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class KeyUsage extends TransformBase {

    private static final String[] strings;

    /**
     * This is a blank final, assigned at the end of the static block once the table exists.
     */
    public static final String tagName;

    static {
        String[] decoded = new String[3];
        int count = 0;
        // packed table of length-prefixed chunks; each char is XORed with the base and a seven-step key
        String packed = "";
        int length = packed.length();
        // '\b' is 8, so the first chunk is chars 0 to 7, the next length char is at index 8, and
        // the following chunk starts at 9.
        char chunkLength = '\b';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int ii = 0;
            do {
                int mask;
                switch (ii % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                // With base 27 the applied key at ii 0 is 27 ^ 115 = 104; the seven masks start
                // over at ii 7.
                chars[ii] = (char) (chars[ii] ^ (27 ^ mask));
                ii++;
            } while (ii < chars.length);
            // intern() makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
        // tagName is the same entry that decode compares local names against.
        tagName = strings[0];
    }

    public KeyUsage() {
    }

    public KeyUsage(String value) {
        this.value = value;
    }

    public static KeyUsage decode(Node node) throws XmlException {
        // The flag is read before the name check; when DataObject.isDisabled() is true, the child
        // text is ignored and the value is left empty.
        boolean isDebug = DataObject.isDisabled();
        if (node.getLocalName().equals(strings[0])) {
            KeyUsage keyUsage = new KeyUsage();
            keyUsage.setNode(node);
            Node subnode = node.getChildNodes().item(0);
            // Only the first child is read, and an element with no children also gets an empty
            // value.
            if (!isDebug && subnode != null) {
                keyUsage.setValue(XmlSerializer.passThrough(subnode.getNodeValue()));
            } else {
                keyUsage.setValue("");
            }
            return keyUsage;
        } else {
            throw new XmlException(strings[2]);
        }
    }

    /**
     * build receives strings[1] along with the caller's namespace URI and encoding, and its bytes
     * are returned unchanged.
     */
    public byte[] encodeXML(String namespaceURI, String encoding) {
        return build(strings[1], namespaceURI, encoding);
    }
} // class KeyUsage extends TransformBase
