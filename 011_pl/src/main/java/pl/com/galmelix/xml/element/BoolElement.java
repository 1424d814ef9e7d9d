/*
 * Models a boolean XML element on top of SignatureBase, with its tag names and messages held in a
 * private string table that the static initializer fills before any other member is used. parse
 * checks a DOM node's local name against one table entry, reads the node's first child text and
 * derives both the identifier and flag from it. serialize hands another table entry plus the
 * caller's tag and namespace arguments to the inherited signBytes.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class BoolElement extends SignatureBase {

    public static final String ELEMENT_NAME;
    /**
     * Stays false unless parse takes the branch where Command.getFlip() is true and a child text
     * node exists.
     */
    private boolean flag = false;
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 4;
        int key = 121;
        boolean lastPart = false;
        int pos = -1;
        // Each part's length is read from the character just after the previous part; once a run
        // is used up, a second run with its own starting length and key is read, and the loop
        // stops after that run. The array holds five entries, so more parts would overflow it.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                // The XOR value depends on key and on j modulo 7; for example j = 8 gives mask 55,
                // and with key 121 the character is XORed with 121 ^ 55 = 78.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = data.length();
            partLength = 11;
            pos = -1;
            key = 99;
        }
        strings = decoded;
        // Must follow the assignment to strings, since it reads from the finished table.
        ELEMENT_NAME = strings[4];
    }

    public boolean getFlag() {
        return flag;
    }

    public byte[] serialize(String tagName, String spaceName) {
        return signBytes(strings[3], tagName, spaceName);
    }

    public static BoolElement parse(Node node) throws XmlException {
        boolean flip = Command.getFlip();
        if (node.getLocalName().equals(strings[4])) {
            BoolElement element = new BoolElement();
            element.setNode(node);
            Node child = node.getChildNodes().item(0);
            // When the flip is off this block runs even without a child; when the flip is on and
            // no child exists, it is skipped and flag keeps its false default.
            if (!flip || child != null) {
                String value = XmlSerializer.passThrough(child.getNodeValue());
                if (flip) {
                    element.setIdentifier(value);
                    // Case-insensitive comparison, so any letter case of the table's entry yields
                    // true.
                    element.flag = value.equalsIgnoreCase(strings[0]);
                    return element;
                }
                element.flag = false;
            }
            // Reached whenever the flip-on branch did not return, so the identifier falls back to
            // a fixed table entry.
            element.setIdentifier(strings[1]);
            return element;
        }
        throw new XmlException(strings[2]);
    }
}
