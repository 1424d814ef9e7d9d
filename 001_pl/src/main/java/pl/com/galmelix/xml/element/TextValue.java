package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Simple text value element.
 */
public class TextValue extends AbstractEnvelopeSealer {
    public static final String tag;

    /** Obfuscated string table, decoded when the class is loaded. */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        unpack("", '\u0013', 13, decoded, 0);
        strings = decoded;
        tag = strings[0];
    }

    /**
     * Splits a packed string into length-prefixed parts and decodes each of them.
     *
     * @return index of the next free slot in the output table
     */
    private static int unpack(String packed, char partLength, int key, String[] out, int count) {
        int length = packed.length();
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(packed.substring(pos, pos + partLength), key);
            if ((pos += partLength) >= length) {
                return count;
            }
            partLength = packed.charAt(pos);
        }
    }

    /**
     * Reverses the XOR masking of a single string part.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Serializes the text value of the element.
     *
     * @param level indentation level
     * @param encoding character encoding
     * @return serialized XML bytes
     */
    public byte[] serialize(String level, String encoding) {
        return buildEnvelope(strings[2], level, encoding);
    }

    /**
     * Parses text value element from DOM node.
     *
     * @param node text value node
     * @return parsed text value
     * @throws XmlEngineException in case of parsing problems
     */
    public static TextValue parse(Node node) throws XmlEngineException {
        if (node.getLocalName().equals(tag)) {
            TextValue nd = new TextValue();
            nd.setNode(node);
            nd.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));

            return nd;
        } else
            throw new XmlEngineException(strings[1]);

    }
}
