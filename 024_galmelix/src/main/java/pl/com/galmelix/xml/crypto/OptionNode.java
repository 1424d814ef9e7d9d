/*
 * Models one XML element as a BaseCipher. A three-entry string table is decoded at class load and
 * supplies the element name, the local name that fromNode accepts, and the error message for any
 * other name; toBytes hands a name and header to the inherited encodeWith.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class OptionNode extends BaseCipher {
    public static final String elementName;

    /**
     * Index 0 backs elementName and toBytes, index 1 is the local name fromNode matches, and index
     * 2 is the XmlException message.
     */
    private static final String[] strings5;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunk = 20;
        // pos starts at -1 so the increment at the loop head yields 0 for the first chunk and
        // skips the length prefix on later ones.
        int pos = -1;
        // each chunk after the first is prefixed by its length; chars are XOR-masked
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 0x2c;
                        break;
                    case 1:
                        mask = 0x26;
                        break;
                    case 2:
                        mask = 0x6d;
                        break;
                    case 3:
                        mask = 0x18;
                        break;
                    case 4:
                        mask = 0x1c;
                        break;
                    case 5:
                        mask = 0x04;
                        break;
                    default:
                        mask = 0x3a;
                }
                // Each character is XORed with its cyclic mask combined with the key 0x79; in the
                // 20-character first chunk, positions 0, 7 and 14 all share the 0x2c mask.
                chars[j] = (char) (chars[j] ^ (0x79 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = source.charAt(pos);
        }
        strings5 = decoded;
        elementName = strings5[0];
    }

    public byte[] toBytes(String name, String header) {
        return encodeWith(strings5[0], name, header);
    }

    public static OptionNode fromNode(Node n) throws XmlException {
        int flag = RuntimeFlags.secondaryFlag();
        if (n.getLocalName().equals(strings5[1])) {
            OptionNode vn = new OptionNode();
            vn.setNode(n);
            Node hNode;
            // Unlike the other node types here, the header is read only when the secondary flag is
            // non-zero; a missing child or a zero flag leaves it empty.
            if ((hNode = n.getChildNodes().item(0)) != null && flag != 0)
                vn.setHeader(DomSerializer.identity(hNode.getNodeValue()));
            else
                vn.setHeader("");
            return vn;
        } else
            throw new XmlException(strings5[2]);
    }
}
