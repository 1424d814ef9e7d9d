/*
 * Reads and writes an XML element whose text is kept in the inherited header field. fromNode
 * checks the node's local name against entry 2 of the string table and throws XmlException with
 * entry 0 if it differs. It then stores the node and may copy the first child's value, passed
 * through XmlSerializer.passThrough, into the header. serialize hands entry 1 to the inherited
 * buildPayload. The static initializer fills the table before NAME is read from it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class TextElement2 extends AbstractEncryptor
{
    public static final String NAME;
    
    /**
     * Puts the given text straight into the inherited header, the same field fromNode fills when
     * parsing.
     */
    public TextElement2(String header) {
        this.header = header;
    }
    
    public TextElement2() {
    }
    
    public byte[] serialize(String encoding, String lineSeparator) {
        return this.buildPayload(STRINGS[1], encoding, lineSeparator);
    }
    
    public static TextElement2 fromNode(Node node) throws XmlException {
        // Read once per call; every branch below depends on whether it is zero.
        final int flag = AbstractRequest.getFlag();
        if (!node.getLocalName().equals(STRINGS[2])) {
            throw new XmlException(STRINGS[0]);
        }
        final TextElement2 element = new TextElement2();
        element.setNode(node);
        final Node content = node.getChildNodes().item(0);
        // With a nonzero flag and a first child, the header gets the child's text and the method
        // returns here. In every other case the header ends as null, because the assignment below
        // overwrites anything set here.
        if (flag == 0 || content != null) {
            element.setHeader(XmlSerializer.passThrough(content.getNodeValue()));
            if (flag != 0) {
                return element;
            }
        }
        element.setHeader(null);
        return element;
    }
    
    private static final String[] STRINGS;
    // Decodes the string table: chunks of the encoded text, each XOR-ed with a key and a 7-entry mask
    static
    {
        // There are three slots, and count advances once per decoded chunk.
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '$';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                // Each char is XORed with 66 ^ mask. For example, index 8 gives 8 % 7 = 1, so the
                // mask is 35 and the char is XORed with 66 ^ 35 = 97.
                chars[index] = (char) (chars[index] ^ (66 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // The char just after a chunk holds the length of the next chunk. The loop stops once
            // the position passes the end of the text.
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = strings;
        NAME = STRINGS[2];
    }
}
