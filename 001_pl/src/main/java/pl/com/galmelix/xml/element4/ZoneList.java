/*
 * Holds a list of Link items read from one DOM element and writes them back as bytes. parse visits
 * the element's children in order, skips nodes without a local name, and sends each child matching
 * the expected name to Link.parse, adding the result to the inherited items list. toBytes reverses
 * the process: a prefixed opening line, each item's bytes, then a closing line. Both paths depend
 * on RegistryElement.getRegistry() being non-null. All names and the error text are decoded into
 * strings when the class is initialized.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ZoneList extends ItemList<Link> {

    public ZoneList() {
        // Seeds the superclass with a Link instance, matching the list's element type.
        super(new Link());
    }

    /**
     * Taken from strings[0] in the static initializer, the same text toBytes writes as its last
     * line.
     */
    public static final String tagName;

    /**
     * The returned list keeps the source node and documentIndex, and each Link.parse call receives
     * that index unchanged.
     */
    public static ZoneList parse(Node node, int documentIndex) throws XmlEngineException {
        int i = 0;
        int j = 0;
        int found;
        ZoneList tt = new ZoneList();
        boolean registered = RegistryElement.getRegistry() != null;
        // j = 1 starts the loop at the bounds check. Each visited child sets it back to 1 so the
        // next position is checked first.
        if (registered) {
            j = 1;
        }
        tt.setNode(node);
        tt.setIndex(documentIndex);

        NodeList ll = node.getChildNodes();

        while (true) {
            if (j != 0) {
                if (i < ll.getLength()) {
                    j = 0;
                    continue;
                }
                // Stop condition: a node without children is rejected
                found = ll.getLength();
                // All children have been visited here. A node with zero child nodes throws
                // strings[2], while non-matching children alone lead to an empty list.
                if (registered) {
                    if (found == 0) {
                        throw new XmlEngineException(strings[2]);
                    }
                    return tt;
                }
            } else {
                // Case: child encountered
                String name = ll.item(i).getLocalName();
                if (registered) {
                    // Nodes without a local name are skipped
                    if (name == null) {
                        i++;
                        j = 1;
                        continue;
                    }
                    name = ll.item(i).getLocalName();
                }
                // An exact, case-sensitive comparison against strings[3] decides whether the child
                // is parsed. For example, an element holding two matching children and one comment
                // yields two Links, since the comment's local name is null.
                found = name.equals(strings[3]) ? 1 : 0;
            }
            if (found != 0) {
                Link l = Link.parse(ll.item(i), documentIndex);
                tt.items.add(l);
            }
            i++;
            j = 1;
        }
    }

    /**
     * Allocating exactly items.size() slots lets List.toArray fill this array rather than create a
     * new one.
     */
    public Link[] toArray() {
        Link[] tt = new Link[items.size()];
        return items.toArray(tt);
    }

    /**
     * Writes the line built from strings[1], then every item's bytes in list order, then the line
     * built from strings[0]. With an empty list, only those two lines are written.
     */
    public byte[] toBytes(String indent, String indentStep, String encoding) {
        int i = 0;
        int j = 0;
        boolean registered = RegistryElement.getRegistry() != null;
        XmlWriter tt = new XmlWriter(indentStep, encoding);

        tt.writePrefixed(indent + strings[1], valid);

        if (registered) {
            j = 1;
        }
        while (true) {
            if (j != 0) {
                if (i < items.size()) {
                    j = 0;
                } else {
                    // Stop condition
                    tt.writeOpenTag(indent + strings[0]);
                    if (registered) {
                        return tt.getOutput();
                    }
                }
            }
            // Case: items encountered
            byte[] b = items.get(i).serialize(indent, indentStep + "", encoding);
            tt.writeRawBytes(b);
            i++;
            j = 1;
        }
    }

    /**
     * Decoded text: index 0 is the closing name and tagName, 1 begins the output, 2 is the
     * empty-element message, and 3 is the child name parse accepts.
     */
    private static final String[] strings;
    static {
        String[] ss = new String[4];
        int s = 0;
        String s0 = "";
        int length = s0.length();
        char c3 = '\u0012';
        int i = -1;
        int n = 18;
        boolean last = false;
        // c3 is the length of the segment being cut out. After the segment is decoded, the
        // character that follows it becomes the next length, so segments are length-prefixed.
        while (true) {
            i++;
            char[] c = s0.substring(i, i + c3).toCharArray();
            int i5 = 0;
            do {
                int k;
                switch (i5 % 7) {
                case 0:
                    k = 103;
                    break;
                case 1:
                    k = 123;
                    break;
                case 2:
                    k = 88;
                    break;
                case 3:
                    k = 57;
                    break;
                case 4:
                    k = 70;
                    break;
                case 5:
                    k = 97;
                    break;
                default:
                    k = 80;
                    break;
                }
                // Each character is XORed with n ^ k, where k repeats every seven positions within
                // the segment.
                c[i5] = (char) (c[i5] ^ (n ^ k));
                i5++;
            } while (i5 < c.length);
            ss[s++] = new String(c).intern();
            if ((i += c3) < length) {
                c3 = s0.charAt(i);
                continue;
            }
            // Two encoded blocks are read in all. The second uses a new first length and a new n,
            // and last ends the loop once it is done.
            if (last) {
                break;
            }
            // Switch to the second encoded block
            s0 = "";
            length = s0.length();
            c3 = '/';
            i = -1;
            n = 8;
            last = true;
        }
        strings = ss;
        tagName = strings[0];
    }
}
