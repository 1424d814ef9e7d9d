/*
 * Reads an XML element whose first text child becomes its key name and writes it back through the
 * inherited encryptBytes. A static initializer builds the string table that supplies the tag name,
 * the error message and the encode label, so it is filled before parse or encode can run.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class TextElement extends AbstractXmlEngine {
    public static final String TAG;
    private static final String[] strings;

    // decodes the string table from a length-prefixed blob
    static {
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\t';
        int pos = -1;
        int key = 48;
        // Each pass takes the partLength chars after pos, decodes them and stores the interned
        // string in the next slot of the three-slot array.
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                // The char is XORed with key XOR a mask chosen by n % 7; for n = 8 the case 1 mask
                // applies, since 8 % 7 = 1.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            // pos moves past the part just read; while it is still inside the blob, the char there
            // gives the length of the next part, otherwise the loop ends.
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        TAG = strings[2];
    }

    public byte[] encode(String encoding, String data) {
        return encryptBytes(strings[0], encoding, data);
    }

    public TextElement(String keyName) {
        this.keyName = keyName;
    }

    public TextElement() {
    }

    public static TextElement parse(Node item) throws XmlException {
        // The flag is read before the tag check; when it is false the element gets an empty key
        // name even if the node has text.
        boolean flag = Checks.mainFlag();
        // Only a node whose local name equals the TAG entry is accepted; any other node raises
        // XmlException with a message from the table.
        if (item.getLocalName().equals(strings[2])) {
            TextElement event = new TextElement();
            event.setNode(item);
            // Only the first child node's value is used; a node with no children gives an empty
            // key name.
            Node key = item.getChildNodes().item(0);
            if (flag && key != null) {
                event.setKeyName(XmlSerializer.passThrough(key.getNodeValue()));
                return event;
            }
            event.setKeyName("");
            return event;
        }
        throw new XmlException(strings[1]);

    }
}
