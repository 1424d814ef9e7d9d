/*
 * Builds a GroupNode from a DOM element by scanning its direct children and matching each child's
 * local name against a six-entry label table that the static initializer fills once. Children
 * matching labels[0] are collected as UriElement entries, a labels[2] child becomes the
 * DigestValue, and a labels[4] child becomes the Group. The scan runs only when Flags.isEnabled()
 * is true.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.elements.DigestValue;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class GroupNode extends BaseNode {
    public static final String LABEL;
    private static final String[] labels;

    // Decodes the label table from two packed, length-prefixed parts
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 12;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at
        // index 0 and uses the initial length of 12.
        int position = -1;
        int key = 87;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                // Each char is XORed with key ^ mask, and the mask cycles through seven values by
                // k % 7; for the first char of the first part that is 87 ^ 58 = 109.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, position lands on the char that holds the next chunk's length, and
            // the loop's position++ then steps past it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The first part is used up, so decoding switches once to the second part with its own
            // starting length and key; the secondPart check above ends the loop after that part.
            packed = "";
            packedLength = packed.length();
            chunkLength = 12;
            position = -1;
            key = 78;
            secondPart = true;
        }
        labels = decoded;
        LABEL = labels[3];
    }

    public byte[] toBytes(String digest, String userId, String userName) {
        return serialize(digest, labels[1], userId, userName);
    }

    public static GroupNode parse(Node node, int index) throws Exception {
        GroupNode groupNode = new GroupNode();
        groupNode.setNode(node);
        groupNode.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        ArrayList<UriElement> arrayList = null;
        // When the flag is off, the node keeps only its DOM node and index, and no children,
        // digest or group are set.
        boolean enabled = Flags.isEnabled();
        if (enabled) {
            int n = 0;
            while (n < nodeList.getLength()) {
                String string = nodeList.item(n).getLocalName();
                if (string != null) {
                    if (string.equals(labels[0])) {
                        UriElement uriElement = UriElement.fromNode(nodeList.item(n));
                        // The list is created lazily, so setChildren is skipped when no child
                        // matched labels[0].
                        if (arrayList == null) {
                            arrayList = new ArrayList<UriElement>();
                        }
                        arrayList.add(uriElement);
                    } else if (string.equals(labels[2])) {
                        DigestValue elementNode = DigestValue.parse(nodeList.item(n));
                        groupNode.setElement(elementNode);
                    } else if (string.equals(labels[4])) {
                        groupNode.setGroup(Group.parse(nodeList.item(n)));
                    }
                }
                ++n;
            }
            if (arrayList != null) {
                groupNode.setChildren(arrayList);
            }
        }
        // An element with no child nodes at all, text nodes included, is rejected whether or not
        // the scan ran.
        if (nodeList.getLength() == 0) {
            throw new XmlException(labels[5]);
        }
        return groupNode;
    }
}
