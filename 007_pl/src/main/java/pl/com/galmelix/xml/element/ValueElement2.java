/*
 * Wraps a single value element as a key-name holder that can be built from a DOM node or directly
 * from a string. fromNode accepts only an element whose local name equals the third table string
 * and takes the key name from its first child's text. encode writes the second table string, also
 * published as label, through buildSignature. The table indexes used here differ from those of the
 * sibling element classes.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ValueElement2 extends BaseXmlProcessor {
    public static final String label;
    private static final String[] strings;

    public ValueElement2() {
    }

    /**
     * Sets the key name directly, for building the element in code without a DOM node.
     */
    public ValueElement2(final String keyName) {
        this.keyName = keyName;
    }

    public byte[] encode(final String uri, final String prefix) {
        return buildSignature(ValueElement2.strings[1], uri, prefix);
    }

    public static ValueElement2 fromNode(Node item) throws XmlException {
        final String[] defaults = Defaults.getFlags();
        if (item.getLocalName().equals(ValueElement2.strings[2])) {
            final ValueElement2 valueElement2 = new ValueElement2();
            valueElement2.setNode(item);
            item = item.getChildNodes().item(0);
            // The first child's text is used only when Defaults.getFlags() returns null and the
            // child exists; otherwise the key name is empty.
            if (defaults == null && item != null) {
                valueElement2.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
                return valueElement2;
            }
            valueElement2.setKeyName("");
            return valueElement2;
        }
        // Wrong local names are rejected with the first table string as the message.
        throw new XmlException(ValueElement2.strings[0]);
    }

    static {
        // Decodes the string table
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 40;
        int index = -1;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                // The XOR key is 116 XOR a mask chosen by pos % 7, so pos 0 uses 116 ^ 2 = 118;
                // the first chunk is 40 chars long.
                chars[pos] = (char) (chars[pos] ^ (116 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        strings = decoded;
        label = ValueElement2.strings[1];
    }
}
