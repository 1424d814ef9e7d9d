/*
 * Models one XML element as a BaseCipher: a static block builds a three-entry string table once,
 * fromNode checks a DOM node's local name against that table and wraps the node, and toBytes
 * passes a name and header to the inherited encodeWith under a table entry.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class LabelNode extends BaseCipher {
    public static final String elementName;

    /**
     * Index 1 backs elementName and toBytes, index 0 is the local name fromNode accepts, and index
     * 2 is its XmlException message.
     */
    private static final String[] strings6;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunk = 7;
        // Starting at -1 makes the pos++ at the loop head land on 0 for the first chunk, and on
        // later rounds step past the length character read at the end of the previous round.
        int pos = -1;
        // each chunk after the first is prefixed by its length; chars are XOR-masked
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so index 8 reuses the index-1 mask; the
                // chosen mask is then XORed with the fixed key 0x01 before it is applied.
                switch (j % 7) {
                    case 0:
                        mask = 0x35;
                        break;
                    case 1:
                        mask = 0x44;
                        break;
                    case 2:
                        mask = 0x5b;
                        break;
                    case 3:
                        mask = 0x21;
                        break;
                    case 4:
                        mask = 0x77;
                        break;
                    case 5:
                        mask = 0x37;
                        break;
                    default:
                        mask = 0x6b;
                }
                chars[j] = (char) (chars[j] ^ (0x01 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = source.charAt(pos);
        }
        strings6 = decoded;
        elementName = strings6[1];
    }

    public byte[] toBytes(String name, String header) {
        return encodeWith(strings6[1], name, header);
    }

    public LabelNode(String header) {
        super();
        this.header = header;
    }

    public LabelNode() {
        super();
    }

    public static LabelNode fromNode(Node n) throws XmlException {
        int flag = RuntimeFlags.primaryFlag();
        if (n.getLocalName().equals(strings6[0])) {
            LabelNode vn = new LabelNode();
            vn.setNode(n);
            Node hNode;
            // The header is copied from the first child only when that child exists and the
            // primary flag is zero; otherwise it is set to the empty string.
            if ((hNode = n.getChildNodes().item(0)) != null && flag == 0)
                vn.setHeader(DomSerializer.identity(hNode.getNodeValue()));
            else
                vn.setHeader("");
            return vn;
        } else
            throw new XmlException(strings6[2]);
    }
}
