/*
 * Reads and writes an XML element whose text is kept in the inherited header field. fromNode
 * requires the node's local name to equal table entry 0 and throws XmlException with entry 1 if it
 * does not. It then stores the node and sets the header from the first child. serialize passes
 * entry 2 to the inherited buildPayload. A static getter exposes a class-wide boolean, and the
 * static initializer builds the string table and sets NAME from it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class ValueElement extends AbstractEncryptor
{
    public static final String NAME;
    
    public byte[] serialize(String encoding, String lineSeparator) {
        return this.buildPayload(STRINGS[2], encoding, lineSeparator);
    }
    
    public ValueElement(String header) {
        this.header = header;
    }
    
    public ValueElement() {
    }
    
    public static ValueElement fromNode(Node node) throws XmlException {
        final int flag = AbstractRequest.getFlag();
        if (!node.getLocalName().equals(STRINGS[0])) {
            throw new XmlException(STRINGS[1]);
        }
        final ValueElement element = new ValueElement();
        element.setNode(node);
        final Node content = node.getChildNodes().item(0);
        // Text is copied only when the flag is nonzero and a first child exists. For example, with
        // the flag at 1 and a text child, the header becomes that text and the method returns.
        if (flag != 0) {
            if (content != null) {
                element.setHeader(XmlSerializer.passThrough(content.getNodeValue()));
                return element;
            }
        }
        // A zero flag or an element with no children leaves the header as an empty string rather
        // than null.
        element.setHeader("");
        return element;
    }

    // the obfuscator's switch that 008's copy held and 008's TypeElement reads (unset: the ordinary path)
    private static boolean flag2;

    /**
     * The field is static, so all instances share it, and it can be read without creating a
     * ValueElement.
     */
    public static boolean getFlag() {
        return flag2;
    }
    
    private static final String[] STRINGS;
    // Decodes the string table: chunks of the encoded text, each XOR-ed with a key and a 7-entry mask
    static
    {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\t';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // The key here is 67, so index 0 uses mask 36 and XORs the char with 67 ^ 36 =
                // 103.
                chars[index] = (char) (chars[index] ^ (67 ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = strings;
        // This is the same entry fromNode compares the local name against.
        NAME = STRINGS[0];
    }
}
