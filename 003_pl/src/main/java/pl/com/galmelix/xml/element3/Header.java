/*
 * Maps an element that holds one title (a ListItem) and one Body. encode writes a prefixed opening
 * name, then the title bytes, then the body bytes, then a closing tag. parse looks up both
 * children by local name in a node's DOM children. The tag names come from a four-entry string
 * table that the static block fills.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Header extends XmlNodeHolder {

    public final static String ROOT_NAME;

    /**
     * Stays null until set; encode calls title.encode directly, so it must be set before encoding.
     */
    private ListItem title = null;

    /**
     * Also dereferenced by encode, so it must be non-null too.
     */
    private Body body = null;

    public ListItem getTitle() {
        return title;
    }

    public void setTitle(ListItem title) {
        this.title = title;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body val) {
        this.body = val;
    }

    /**
     * The title is always written before the body, whatever order the two had in the parsed input.
     */
    public byte[] encode(String prefix, String parent) {
        XmlWriter s = new XmlWriter(prefix, parent);
        s.writePrefixed(Settings2.getPrefix() + constants[3], active);
        s.writeRawBytes(title.encode(prefix + "", parent));
        s.writeRawBytes(body.encode(prefix + "", parent));
        s.writeOpenTag(Settings2.getPrefix() + constants[0]);
        return s.getOutput();
    }

    public static Header parse(Node root) throws XmlException {
        Header t = new Header();
        // Only a mode of 0 gives the full scan; any other value leaves the loop after its first
        // child.
        int initializer = AbstractEncryptor.getMode();
        t.setNode(root);
        NodeList childs = root.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            String name = childs.item(i).getLocalName();
            // In mode 0, nodes without a local name, such as whitespace text, are skipped before
            // any name comparison.
            if (name == null && initializer == 0) {
                continue;
            }
            boolean matches = name.equals(constants[1]);
            if (initializer == 0) {
                if (matches) {
                    // A later title element overwrites an earlier one; only the last match is
                    // kept.
                    t.setTitle(ListItem.parse(childs.item(i)));
                }
                // The same child is then checked against constants[2] for the body, so each named
                // child is tested against both names.
                matches = childs.item(i).getLocalName().equals(constants[2]);
            }
            if (matches) {
                t.setBody(Body.parse(childs.item(i)));
            }
            if (initializer != 0) {
                break;
            }
        }
        // Children that match neither name are ignored without an error, so either field can stay
        // null after parsing.
        return t;
    }

    private static final String[] constants;

    // unpacks the length-prefixed, xor-encoded string table
    static {
        // Four strings: constants[3] opens the element, constants[1] and [2] name the children,
        // and constants[0] is the closing name and ROOT_NAME.
        String[] decoded = new String[4];
        int i = 0;
        String old = "";
        int len = old.length();
        int skip = 16;
        int start = -1;
        int key = 0x3b;
        boolean second = false;
        while (true) {
            start++;
            char[] c = old.substring(start, start + skip).toCharArray();
            int r = 0;
            do {
                int mask;
                switch (r % 7) {
                    case 0:
                        mask = 0x13;
                        break;
                    case 1:
                        mask = 0x68;
                        break;
                    case 2:
                        mask = 0x42;
                        break;
                    case 3:
                        mask = 0x3c;
                        break;
                    case 4:
                        mask = 0x44;
                        break;
                    case 5:
                        mask = 0x7f;
                        break;
                    default:
                        mask = 0x68;
                        break;
                }
                // The effective XOR value per char is key ^ mask; at position 0 of the first pass
                // that is 0x3b ^ 0x13 = 0x28.
                c[r] = (char) (c[r] ^ (key ^ mask));
                r++;
            } while (r < c.length);
            String str = new String(c);
            decoded[i++] = str.intern();
            if ((start += skip) < len) {
                skip = old.charAt(start);
                continue;
            }
            if (second) {
                break;
            }
            old = "";
            len = old.length();
            // The second pass resets to a first chunk of 16 chars, with key 0x51.
            skip = 16;
            start = -1;
            key = 0x51;
            second = true;
        }
        constants = decoded;
        ROOT_NAME = constants[0];
    }
}
