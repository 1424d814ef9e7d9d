/*
 * Holds a list of Track items read from one DOM element and writes them back as bytes. parse scans
 * the element's child nodes, hands each child with the expected local name to Track.parse, and
 * appends the result to the inherited items list. toBytes wraps the items' own serialized bytes
 * between a prefixed opening line and a closing line. Both methods check
 * RegistryElement.getRegistry() for non-null. Their names and messages come from the strings
 * array, which is decoded when the class is initialized.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class TrackList extends ItemList<Track> {

    public TrackList() {
        // Seeds the superclass with a Track instance, matching the list's element type.
        super(new Track());
    }

    /**
     * Set from strings[1] in the static initializer, the same text toBytes emits after the items.
     */
    public static final String tagName;

    /**
     * Records the node and documentIndex on the new list, and passes the same index to each
     * Track.parse call.
     */
    public static TrackList parse(Node node, int documentIndex) throws XmlEngineException {
        int i = 0;
        int j = 0;
        int found;
        boolean registered = RegistryElement.getRegistry() != null;
        TrackList tt = new TrackList();
        // j = 1 sends the loop to the bounds check, and j = 0 sends it to inspect child i.
        j = registered ? 1 : 0;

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
                // Once every child has been visited, an element with no children at all raises
                // strings[2], while an element whose children all fail to match returns an empty
                // list.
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
                // Only a child whose local name equals strings[0] exactly becomes a Track. For
                // example, three children where only the second matches give a one-item list.
                found = name.equals(strings[0]) ? 1 : 0;
            }
            if (found != 0) {
                Track l = Track.parse(ll.item(i), documentIndex);
                tt.items.add(l);
            }
            i++;
            j = 1;
        }
    }

    /**
     * The writer first receives the line built from strings[3], then each item in list order, then
     * the line built from strings[1]. An empty list still produces both lines.
     */
    public byte[] toBytes(String indent, String indentStep, String encoding) {
        int i = 0;
        int j = 0;
        boolean registered = RegistryElement.getRegistry() != null;
        XmlWriter tt = new XmlWriter(indentStep, encoding);

        tt.writePrefixed(indent + strings[3], valid);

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
     * Decoded text: index 0 is the child name parse accepts, 1 is the closing name and tagName, 2
     * is the empty-element message, and 3 begins the output.
     */
    private static final String[] strings;
    static {
        String[] ss = new String[4];
        int s = 0;
        String s0 = "";
        int length = s0.length();
        char c3 = '\u001a';
        int i = -1;
        int n = 62;
        boolean last = false;
        // Each pass decodes one segment whose length is in c3. The character after a segment gives
        // the next segment's length, until the block's end is reached.
        while (true) {
            i++;
            char[] c = s0.substring(i, i + c3).toCharArray();
            int i5 = 0;
            do {
                int k;
                switch (i5 % 7) {
                case 0:
                    k = 62;
                    break;
                case 1:
                    k = 113;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 102;
                    break;
                case 4:
                    k = 19;
                    break;
                case 5:
                    k = 76;
                    break;
                default:
                    k = 115;
                    break;
                }
                // The XOR key for a character is n combined with one of seven constants chosen by
                // its position modulo 7.
                c[i5] = (char) (c[i5] ^ (n ^ k));
                i5++;
            } while (i5 < c.length);
            ss[s++] = new String(c).intern();
            if ((i += c3) < length) {
                c3 = s0.charAt(i);
                continue;
            }
            // After the first block, the loop restarts once on a second block with its own first
            // length and n. last stops the loop after that block.
            if (last) {
                break;
            }
            // Switch to the second encoded block
            s0 = "";
            length = s0.length();
            c3 = '9';
            i = -1;
            n = 50;
            last = true;
        }
        strings = ss;
        tagName = strings[1];
    }
}
