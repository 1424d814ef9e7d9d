/*
 * Builds and renders an element whose local name is the table entry strings[2], which is also
 * published as tag. fromNode accepts only that local name and, while getDefaultCode is nonzero,
 * copies the first child's value into the key name. encrypt and the encryptBytes override build
 * element names from a prefix plus a table entry and hand them to the base writer. The static
 * initializer fills the table before any of these run.
 */
package pl.com.galmelix.xml.engine;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class SimpleXmlEngine extends AbstractXmlEngine {
    public static final String tag;
    private static final String[] strings;

    public byte[] encrypt(String indent, String lineSeparator) {
        // This calls the base method directly, so the override below does not add strings[1] to
        // this name.
        return super.encryptBytes(Defaults.getPrefix() + strings[2], indent, lineSeparator);
    }

    @Override
    public byte[] encryptBytes(String prefix, String indent, String lineSeparator) {
        return super.encryptBytes(prefix + strings[1], indent, lineSeparator);
    }

    public static SimpleXmlEngine fromNode(Node node) throws XmlException {
        // With mode 0, getDefaultCode is 76, so active is true and the key name is read. In any
        // other mode the engine is returned with only its node set.
        boolean active = AbstractXmlEngine.getDefaultCode() != 0;
        if (node.getLocalName().equals(strings[2])) {
            SimpleXmlEngine simpleXmlEngine = new SimpleXmlEngine();
            simpleXmlEngine.setNode(node);
            Node firstChild = node.getChildNodes().item(0);
            String text = "";
            if (!active) {
                return simpleXmlEngine;
            }
            // A node with no children leaves the key name as an empty string rather than null, so
            // the base writer still passes it to writeEscaped.
            if (firstChild != null) {
                text = XmlSerializer.passThrough(firstChild.getNodeValue());
            }
            simpleXmlEngine.setKeyName(text);
            return simpleXmlEngine;
        }
        throw new XmlException(strings[0]);
    }

    static {
        // Decodes the string table; every chunk is preceded by its length.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '(';
        int key = 109;
        // offset starts at -1 so the increment at the top of the loop lands on 0. The first
        // chunk's length of 40 comes from the initial '(' rather than from data. Each later
        // increment steps past the length character read at the end of the loop.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XOR-ed with key combined with a mask chosen by its position
                // modulo 7, so index 7 reuses the mask of index 0.
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= length) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        strings = decoded;
        tag = strings[2];
    }
}
