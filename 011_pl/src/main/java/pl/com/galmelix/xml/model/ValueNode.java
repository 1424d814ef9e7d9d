/*
 * Builds a ValueNode, which holds one string value, from a DOM node, following the same steps as
 * LabelNode but with its own key table. When Guard.flag() is nonzero, fromNode checks the local
 * name against KEYS[0], throws an XmlException with KEYS[2] on a mismatch, and keeps the first
 * child's node value. When the flag is zero, it keeps the local name. getFlags returns null on
 * every call. The static initialiser builds KEYS and TAG (KEYS[1]) when the class is initialised,
 * before fromNode is usable.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

@SuppressWarnings("unused")
public class ValueNode extends XmlNodeBase {

    public static final String TAG;
    private static final String[] KEYS;
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    private String value = "";

    // the switch 008's list nodes test while they parse; not set (null), their ordinary path
    public static String[] getFlags() {
        return null;
    }

    public static ValueNode fromNode(Node node) throws Exception
    {
        int flag = Guard.flag();
        ValueNode items = new ValueNode();

        // with the flag cleared the local name itself becomes the value
        String value = node.getLocalName();
        if (flag != 0) {
            if (!value.equals(KEYS[0])) {
                throw new XmlException(KEYS[2]);
            }
            // Only item(0) is read, so a value made of several text or CDATA nodes keeps just the
            // first, and a childless node leaves item(0) null, so this call throws.
            value = node.getChildNodes().item(0).getNodeValue();
        }

        items.setValue(value);
        return items;
    }

    private static Exception unwrap(Exception ex) {
        return ex;
    }

    static
    {
        String[] keys = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk is 21 chars long; every later chunk length is read from the encoded
        // string itself.
        char chunkLength = '\u0015';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each chunk is xor-masked with a repeating seven value key
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                // Here the masks are combined with 1 rather than with a per-block seed, so each
                // index shares one fixed effective mask.
                chars[index] = (char) (chars[index] ^ (1 ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            // Ending exactly at encodedLength stops decoding; only a shorter position reads
            // another length char and decodes a further chunk into the next slot.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        KEYS = keys;
        // TAG is assigned last, so it holds a decoded key only after the whole loop has finished.
        TAG = KEYS[1];
    }
}
