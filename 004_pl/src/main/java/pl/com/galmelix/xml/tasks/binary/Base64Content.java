/*
 * Wraps a single string value stored as the text of one XML element whose local name is NODE_NAME.
 * parse checks the node's name and copies its first child's value, and encodeValue passes an
 * element name to the inherited build method for output. Names and the error message come from a
 * three-slot table that the static initializer fills once.
 */
package pl.com.galmelix.xml.tasks.binary;

import pl.com.galmelix.xml.tasks.DataObject;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Base64Content extends TransformBase {
    /**
     * Set from the decoded table, so callers can match nodes against the same name that parse
     * requires.
     */
    public static final String NODE_NAME;
    private static final String[] strings;

    // Decodes the string table, stored as length-prefixed encoded blocks
    static {
        String[] result = new String[3];
        int index = 0;
        String b = "";
        int bLen = b.length();
        int blockLength = 9;
        int pos = -1;
        int keyByte = 120;

        // Single-part walk: each block is read starting at pos + 1. After a block, pos points at
        // the length character of the next block, until the encoded string runs out.
        while (true) {
            pos++;
            char[] chars = b.substring(pos, pos + blockLength).toCharArray();

            int n = 0;
            do {
                int savedKey;
                switch (n % 7) {
                    case 0: savedKey = 42; break;
                    case 1: savedKey = 11; break;
                    case 2: savedKey = 84; break;
                    case 3: savedKey = 40; break;
                    case 4: savedKey = 65; break;
                    case 5: savedKey = 69; break;
                    default: savedKey = 124; break;
                }
                // With keyByte 120, position 2 XORs with 120 ^ 84 = 44, and the savedKey values
                // repeat every seven characters.
                chars[n] = (char) (chars[n] ^ (keyByte ^ savedKey));
                n++;
            } while (n < chars.length);

            result[index++] = new String(chars).intern();

            if ((pos += blockLength) < bLen) {
                // the next block's length is stored right before it
                blockLength = b.charAt(pos);
                continue;
            }
            break;
        }

        strings = result;
        NODE_NAME = strings[1];
    }

    public Base64Content(String value) {
        this.value = value;
    }

    public Base64Content() {
    }

    public byte[] encodeValue(String indent, String charset) {
        // Serialization is delegated to TransformBase.build, with the element name taken from the
        // table.
        return build(strings[0], indent, charset);
    }

    public static Base64Content parse(Node node) throws XmlException {
        DataObject.isEnabled();
        // Any other local name throws XmlException with the table's message instead of returning a
        // result.
        if (node.getLocalName().equals(strings[1])) {
            Base64Content result = new Base64Content();
            result.setNode(node);
            // A missing first child yields an empty value, not null.
            Node c = node.getChildNodes().item(0);
            if (c != null) {
                result.setValue(XmlSerializer.passThrough(c.getNodeValue()));
            } else {
                result.setValue("");
            }
            return result;
        }
        throw new XmlException(strings[2]);
    }
}
