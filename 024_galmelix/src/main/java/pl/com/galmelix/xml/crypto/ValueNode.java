/*
 * Models one XML element as a BaseCipher, with a three-entry string table decoded at class load
 * supplying the element name, the local name that fromNode accepts and its error message. toBytes
 * hands a name and header to the inherited encodeWith, and fromNode rebuilds an instance from a
 * DOM node.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class ValueNode extends BaseCipher {
    public static final String elementName;

    /**
     * Entry 1 is both elementName and the local name fromNode matches, entry 0 is the name given
     * to encodeWith, and entry 2 is the error message.
     */
    private static final String[] strings4;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunk = 20;
        // Starting at -1 lets the loop-head increment reach 0 first and later skip each length
        // prefix.
        int pos = -1;
        // each chunk after the first is prefixed by its length; chars are XOR-masked
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask is chosen by position modulo seven and combined with key 0x4e, so a
                // 20-character chunk runs through the seven masks twice and then six more.
                switch (j % 7) {
                    case 0:
                        mask = 0x18;
                        break;
                    case 1:
                        mask = 0x67;
                        break;
                    case 2:
                        mask = 0x59;
                        break;
                    case 3:
                        mask = 0x60;
                        break;
                    case 4:
                        mask = 0x1a;
                        break;
                    case 5:
                        mask = 0x42;
                        break;
                    default:
                        mask = 0x0b;
                }
                chars[j] = (char) (chars[j] ^ (0x4e ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = source.charAt(pos);
        }
        strings4 = decoded;
        elementName = strings4[1];
    }

    public byte[] toBytes(String name, String header) {
        return encodeWith(strings4[0], name, header);
    }

    public static ValueNode fromNode(Node n) throws XmlException {
        int flag = RuntimeFlags.primaryFlag();
        if (n.getLocalName().equals(strings4[1])) {
            ValueNode vn = new ValueNode();
            vn.setNode(n);
            Node hNode;
            // The header comes from the first child only when one exists and the primary flag is
            // zero; otherwise it is empty.
            if ((hNode = n.getChildNodes().item(0)) != null && flag == 0)
                vn.setHeader(DomSerializer.identity(hNode.getNodeValue()));
            else
                vn.setHeader("");
            return vn;
        } else
            throw new XmlException(strings4[2]);
    }
}
