/*
 * Holds one text value for an XML element whose names are unmasked once at class load. parse
 * accepts a node only when its local name equals NAMES[2], and stores the node and the value of
 * its first child as the key name. Any other node raises an XmlException carrying NAMES[1]. encode
 * passes NAMES[0] with the caller's key and data to the inherited encryptBytes.
 */
package pl.com.galmelix.xml.root;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class DigestElement extends AbstractXmlEngine {

    /**
     * Assigned NAMES[0] at the end of the static block, so it is ready before any instance exists.
     */
    public static final String TEXT_NAME;

    private static final String[] NAMES;

    // Element names are stored masked and decoded once when the class is loaded.
    static {
        String[] names = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk is 12 chars long. After each chunk, the char that follows gives the next
        // chunk's length, and the loop steps past it. For example, chunk one covers indices 0..11
        // and the char at 12 holds length n, so chunk two covers 13..12+n. Only three slots exist,
        // so data can hold at most three chunks.
        char chunkLength = '\f';
        int position = -1;
        while (true) {
            position++;
            names[count++] = unmask(data.substring(position, position + chunkLength));
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        NAMES = names;
        TEXT_NAME = NAMES[0];
    }

    /**
     * XORs each char with 34 ^ key, where key cycles through seven values by index % 7, and
     * interns the result. The do-while reads index 0 before it checks the length, so chunk must
     * not be empty.
     */
    private static String unmask(String chunk) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 70;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 28;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (34 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public byte[] encode(String runtimeKey, String data) {
        return encryptBytes(NAMES[0], runtimeKey, data);
    }

    public static DigestElement parse(Node node)
            throws XmlException {
        if (node.getLocalName().equals(NAMES[2])) {
            DigestElement digestElement = new DigestElement();
            digestElement.setNode(node);
            // Only the first child's value is read, so the node needs at least one child.
            String nodeValue = node.getChildNodes().item(0).getNodeValue();
            digestElement.setKeyName(XmlSerializer.passThrough(nodeValue));
            return digestElement;
        }
        throw new XmlException(NAMES[1]);
    }


}
