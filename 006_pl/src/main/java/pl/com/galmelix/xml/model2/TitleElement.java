/*
 * Builds a TitleElement holding the text of one DOM element through the static fromNode factory.
 * If XmlNodeBase.getRegistry() returns an array, the node's local name must equal names[2] and the
 * text is taken from the first child's node value. Otherwise the local name itself is stored. A
 * static initializer decodes names once at class load and sets TAG from its first entry.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class TitleElement extends XmlNodeBase {
    public static final String TAG;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @throws Exception
     */
    public static TitleElement fromNode(Node node) throws Exception {
        // Only whether the registry is null matters; its entries are not used here.
        XmlNodeBase[] elements = XmlNodeBase.getRegistry();
        TitleElement titleElement = new TitleElement();
        String name = node.getLocalName();

        if (elements != null) {
            if (!name.equals(TitleElement.names[2])) {
                // Throws with names[1] as the message before any text is set, so no partial result
                // escapes.
                throw new XmlException(TitleElement.names[1]);
            }
            // Only the first child is read; any further child nodes are ignored.
            name = node.getChildNodes().item(0).getNodeValue();
        }

        titleElement.setText(name);
        return titleElement;
    }

    private static final String[] names;

    /**
     * Empty by default, so getText on an unfilled object returns an empty string.
     */
    private String text = "";

    // decodes the element names and messages
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Sets the first segment's length. Each later length is the character that follows the
        // previous segment, and ++offset on the next pass steps past it.
        char len = '\025';
        int offset = -1;
        while (true) {
            char[] chars = data.substring(++offset, offset + len).toCharArray();
            int pos = 0;
            do {
                int shift;
                switch (pos % 7) {
                    case 0:
                        shift = 82;
                        break;
                    case 1:
                        shift = 50;
                        break;
                    case 2:
                        shift = 71;
                        break;
                    case 3:
                        shift = 90;
                        break;
                    case 4:
                        shift = 10;
                        break;
                    case 5:
                        shift = 67;
                        break;
                    default:
                        shift = 119;
                }
                // The mask is 82 XORed with a key that repeats every seven characters and restarts
                // with each segment.
                chars[pos] = (char) (chars[pos] ^ (82 ^ shift));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += len) < dataLength) {
                len = data.charAt(offset);
                continue;
            }
            break;
        }
        names = decoded;
        TAG = names[0];
    }
}
