/*
 * Builds a RowNode from a DOM element by reading its direct children against a six-entry label
 * table that the static initializer fills once. Matching children supply the UriElement list, the
 * DigestValue and the Group. A toBytes call passes labels[1] with the given digest and credentials
 * to the inherited serialize.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.elements.DigestValue;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class RowNode extends BaseNode {
    public static final String LABEL;
    private static final String[] labels;

    // Decodes the label table from two packed, length-prefixed parts
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk of the first part is 12 chars long, and each later chunk's length is
        // stored in the char that follows the previous chunk.
        int chunkLength = 12;
        int position = -1;
        int key = 47;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // The key ^ mask value is applied per char, with the mask chosen by k % 7; for the
                // first char of the first part that gives 47 ^ 40 = 7.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // Running past packedLength ends the current part; the second part starts with a
            // length of 18 and key 78, and the loop stops after it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            position = -1;
            key = 78;
            secondPart = true;
        }
        labels = decoded;
        // Unlike GroupNode, the public label comes from index 4, and the slot order differs
        // throughout this class.
        LABEL = labels[4];
    }

    public byte[] toBytes(String digest, String logon, String pwd) {
        return serialize(digest, labels[1], logon, pwd);
    }

    public static RowNode parse(Node node, int index) throws Exception {
        RowNode rowRow = new RowNode();
        rowRow.setNode(node);
        // Child scanning runs only when Flags.isDisabled() returns false, through the negated copy
        // held in bl2.
        boolean resolve = Flags.isDisabled();
        rowRow.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        boolean bl2 = resolve;
        ArrayList<UriElement> arrayList = null;
        if (!bl2) {
            int n = 0;
            while (n < nodeList.getLength()) {
                String string = nodeList.item(n).getLocalName();
                if (string != null) {
                    // The label indexes here are labels[5] for URI children, labels[3] for the
                    // digest and labels[0] for the group; a later digest or group child replaces
                    // an earlier one.
                    if (string.equals(labels[5])) {
                        UriElement uriElement = UriElement.fromNode(nodeList.item(n));
                        if (arrayList == null) {
                            arrayList = new ArrayList<UriElement>();
                        }
                        arrayList.add(uriElement);
                    } else if (string.equals(labels[3])) {
                        DigestValue elementNode = DigestValue.parse(nodeList.item(n));
                        rowRow.setElement(elementNode);
                    } else if (string.equals(labels[0])) {
                        rowRow.setGroup(Group.parse(nodeList.item(n)));
                    }
                }
                ++n;
            }
            // The children list is set only if at least one URI child was found, so it otherwise
            // stays as BaseNode leaves it.
            if (arrayList != null) {
                rowRow.setChildren(arrayList);
            }
        }
        // This check runs even when scanning was skipped, so an element with no child nodes always
        // fails with labels[2] as the message.
        if (nodeList.getLength() == 0) {
            throw new XmlException(labels[2]);
        }
        return rowRow;
    }
}
