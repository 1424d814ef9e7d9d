/*
 * Holds a list of Link items read from one DOM element and writes them back as bytes. parse walks
 * the element's child nodes, passes each child whose local name matches a decoded string to
 * Link.parse, and collects the results in the inherited items list. toBytes writes a prefixed
 * line, then each item's serialized bytes in list order, then a closing line. Both methods branch
 * on whether RegistryElement.getRegistry() is non-null. Every tag name and message comes from the
 * strings array, which is filled when the class is initialized.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class RegionList extends ItemList<Link> {

    public RegionList() {
        // Seeds the superclass with a Link instance, matching the list's element type.
        super(new Link());
    }

    /**
     * Assigned from strings[1] in the static initializer, the same text toBytes writes after the
     * items.
     */
    public static final String tagName;

    /**
     * documentIndex is stored on the list and passed unchanged to every Link.parse call.
     */
    public static RegionList parse(Node node, int documentIndex) throws XmlEngineException {
        int i = 0;
        int j = 0;
        int found;
        RegionList tt = new RegionList();

        tt.setNode(node);
        boolean registered = RegistryElement.getRegistry() != null;
        tt.setIndex(documentIndex);
        // j is a state flag: 1 means compare the position with the child count, and 0 means
        // examine child i. With a registry present, the loop starts in the compare state.
        j = registered ? 1 : 0;

        NodeList ll = node.getChildNodes();

        while (true) {
            if (j != 0) {
                if (i < ll.getLength()) {
                    j = 0;
                    continue;
                }
                // Stop condition: a node without children is rejected
                found = ll.getLength();
                // Reaching here means every child has been visited. An element with no child nodes
                // throws, while one whose children all fail to match yields an empty list.
                if (registered) {
                    if (found == 0) {
                        throw new XmlEngineException(strings[0]);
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
                // Only an exact, case-sensitive local-name match is parsed. For example, children
                // [text, matching element, other element] produce one Link, because the text
                // node's null local name was skipped above.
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
     * Sizing the array to items.size() lets List.toArray fill and return this same array.
     */
    public Link[] toArray() {
        Link[] tt = new Link[items.size()];
        return items.toArray(tt);
    }

    /**
     * Output order is the line built from strings[2], then each item's bytes in order, then the
     * line built from strings[1]. With no items, only those two lines are written.
     */
    public byte[] toBytes(String indent, String indentStep, String encoding) {
        int i = 0;
        int j = 0;
        XmlWriter tt = new XmlWriter(indentStep, encoding);

        tt.writePrefixed(indent + strings[2], valid);

        boolean registered = RegistryElement.getRegistry() != null;
        j = registered ? 1 : 0;

        while (true) {
            if (j != 0) {
                if (i < items.size()) {
                    j = 0;
                } else {
                    // Stop condition
                    tt.writeOpenTag(indent + strings[1]);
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
     * Decoded tag names and message text: index 1 also backs tagName, and index 0 is thrown for an
     * element with no children.
     */
    private static final String[] strings;
    static {
        String[] ss = new String[4];
        int s = 0;
        String s0 = "";
        int length = s0.length();
        char c3 = '1';
        int i = -1;
        int n = 46;
        boolean last = false;
        // Reads length-prefixed segments: c3 holds the current segment's length, and after each
        // segment the next character supplies the following length.
        while (true) {
            i++;
            char[] c = s0.substring(i, i + c3).toCharArray();
            int i5 = 0;
            do {
                int k;
                switch (i5 % 7) {
                case 0:
                    k = 116;
                    break;
                case 1:
                    k = 58;
                    break;
                case 2:
                    k = 94;
                    break;
                case 3:
                    k = 70;
                    break;
                case 4:
                    k = 63;
                    break;
                case 5:
                    k = 39;
                    break;
                default:
                    k = 71;
                    break;
                }
                // Each character is XORed with n ^ k, where k cycles through seven constants by
                // position in the segment.
                c[i5] = (char) (c[i5] ^ (n ^ k));
                i5++;
            } while (i5 < c.length);
            ss[s++] = new String(c).intern();
            if ((i += c3) < length) {
                c3 = s0.charAt(i);
                continue;
            }
            // Two blocks are decoded in total. last marks that the second block, with its own
            // starting length and n, has finished.
            if (last) {
                break;
            }
            // Switch to the second encoded block
            s0 = "";
            length = s0.length();
            c3 = '\u0014';
            i = -1;
            n = 62;
            last = true;
        }
        strings = ss;
        tagName = strings[1];
    }
}
