/*
 * Builds an all-group model from a DOM node and writes it out as bytes under a class-wide label.
 * parseAll attaches the node and scans its children by local name, but only while the shared
 * GroupBase registry is null. It adds at most one ResourceLocation or AttributeElement and then
 * stops. Child names, the label and the error text all come from the strings table that the static
 * block fills when the class loads.
 */
package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.AttributeElement;
import pl.com.galmelix.xml.elements.Sentinel;
import pl.com.galmelix.xml.elements.ResourceLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AllGroup extends Sentinel {

    public static String label;
    private static final String[] strings;

    public byte[] toBytes(String justification, String align) {
        String label = AllGroup.label;
        return readBytes(label, justification, align);
    }

    /**
     * Only a node with no child nodes at all fails; a node whose children match neither name still
     * yields an empty group.
     */
    public static AllGroup parseAll(Node groupNode) throws XmlException {
        AllGroup allGroup = new AllGroup();
        allGroup.setNode(groupNode);
        XmlNodeBase[] registry = GroupBase.getRegistry();
        NodeList nList = groupNode.getChildNodes();

        for (int i = 0; i < nList.getLength() && registry == null; i++) {
            String nodeName = nList.item(i).getLocalName();

            // Text and comment nodes have no local name, and skipping them keeps the equals calls
            // below from running on null.
            if ((nodeName == null) && registry == null) {
                continue;
            }
            nodeName = nList.item(i).getLocalName();

            // parsing ends with the first recognised child
            if (nodeName.equals(strings[3])) {
                ResourceLocation resourceLocation = ResourceLocation.fromNode(nList.item(i));
                allGroup.add(resourceLocation);
                break;
            }

            if (nList.item(i).getLocalName().equals(strings[4])) {
                AttributeElement attributeElement = AttributeElement.parse(nList.item(i));
                allGroup.add(attributeElement);
                break;
            }
        }

        if (nList.getLength() == 0) {
            throw new XmlException(strings[1] + label + strings[0]);
        }
        return allGroup;
    }


    // strings are stored xor-encoded in two packed parts; every segment after the first is prefixed by its length
    static {
        String[] decoded = new String[5];
        int count = 0;
        String string = "";
        int length = string.length();
        int segmentLength = 0x05;
        int cryptoKey = 0x20;
        boolean lastPart = false;
        // Each pass increments j first, and after the first segment this steps over the length
        // character that sits before each later segment: a 5-character first segment ends with j
        // at 5, the character there gives length n, and the next read spans 6 to 6+n.
        int j = -1;
        while (true) {
            j++;
            char[] chars = string.substring(j, j + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= (cryptoKey ^ ((index % 7) == 0 ? 0x66 :
                        (index % 7) == 1 ? 0x2b :
                                (index % 7) == 2 ? 0x01 :
                                        (index % 7) == 3 ? 0x10 :
                                                (index % 7) == 4 ? 0x69 :
                                                        (index % 7) == 5 ? 0x1b : 0x75));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            j += segmentLength;
            if (j < length) {
                segmentLength = string.charAt(j);
                continue;
            }
            // The end of the first part switches to the second part with its own starting length
            // and key; the end of the second part leaves the loop.
            if (lastPart) {
                break;
            }
            string = "";
            length = string.length();
            segmentLength = 0x03;
            cryptoKey = 0x3a;
            j = -1;
            lastPart = true;
        }
        strings = decoded;
        label = strings[2];
    }
}
