/*
 * Builds an Envelope from a DOM element. First, parse compares the element's local name with an
 * entry of the static names table. Next, it walks the child nodes, sending matching children to
 * Document2.parse for the header and to Group.parse for the body. The static initializer fills the
 * names table and NAME once, using decode, before any parse call can read them. Children without a
 * local name are skipped, and when a name repeats, a later child replaces an earlier one.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Class represents an envelope object.
 * It consists of one header and one body.
 */
public class Envelope extends XmlNodeBase {
    /**
     * Taken from the second slot of the names table once both decode calls have filled it.
     */
    public static final String NAME;
    private final static String[] names;
    static {
        String[] decoded = new String[5];
        // The first call writes from index 0 and returns the next free index, so the second call
        // appends after it instead of overwriting it.
        int count = decode("", 20, 27, decoded, 0);
        decode("", 49, 70, decoded, count);
        names = decoded;
        NAME = names[1];
    }
    private Document2 header;
    private Group body;

    public Document2 getHeader() {
        return header;
    }

    public void setHeader(Document2 header) {
        this.header = header;
    }

    public Group getBody() {
        return body;
    }

    public void setBody(Group body) {
        this.body = body;
    }

    /**
     * Throws XmlException with names[3] as its message if the root's local name differs from
     * names[0]. If a header or body child is missing, that field stays null.
     */
    public static Envelope parse(Node input) throws Exception {
        if (!input.getLocalName().equals(names[0])) {
            throw new XmlException(names[3]);
        }
        Envelope result = new Envelope();
        NodeList nodes = input.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // getLocalName returns null for text and comment nodes and for nodes built without
            // namespace awareness, so they are skipped before any equals call.
            if (node.getLocalName() == null) {
                continue;
            }
            if (node.getLocalName().equals(names[4])) {
                Document2 header = Document2.parse(nodes.item(i));
                result.setHeader(header);
                continue;
            }
            if (nodes.item(i).getLocalName().equals(names[2])) {
                result.setBody(Group.parse(nodes.item(i)));
            }
        }
        return result;
    }

    /*
     * Decodes a blob of length-prefixed segments into out, starting at index;
     * each character is XOR-ed with the key and a position-dependent mask.
     * Returns the next free index.
     */
    private static int decode(String blob, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // The key is combined with a mask chosen by j modulo 7, so the masks repeat every
                // seven characters; for example, j = 8 uses the case-1 mask, 119.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return index;
            }
            // Only the first segment's length comes from the argument; each later length is read
            // from the single char at pos, which is then stepped over.
            length = blob.charAt(pos);
            pos++;
        }
    }
}
