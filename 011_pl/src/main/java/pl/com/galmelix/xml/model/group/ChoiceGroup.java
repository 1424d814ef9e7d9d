/*
 * Builds a choice-group model from a DOM node and writes it out as bytes under its own label. The
 * parser runs only while GroupBase's registry is null and ignores nameless children. It keeps the
 * first child whose local name matches either the resource-location entry or the attribute entry
 * of its strings table. The table order differs from the other group classes: indexes 0 and 3 name
 * children, 2 is the label, and 1 and 4 frame the error message.
 */
package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.AttributeElement;
import pl.com.galmelix.xml.elements.Sentinel;
import pl.com.galmelix.xml.elements.ResourceLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ChoiceGroup extends Sentinel {

    public static String label;
    private static final String[] strings;

    /**
     * The label and both arguments go unchanged to the inherited readBytes, so the output depends
     * on which group kind calls it.
     */
    public byte[] toBytes(String justification, String align) {
        String label = ChoiceGroup.label;
        return readBytes(label, justification, align);
    }


    public static ChoiceGroup parseChoice(Node groupNode) throws XmlException {
        XmlNodeBase[] registry = GroupBase.getRegistry();

        ChoiceGroup choiceGroup = new ChoiceGroup();
        choiceGroup.setNode(groupNode);
        NodeList nodeList = groupNode.getChildNodes();

        // The registry is read once before the loop, so when it is non-null the scan is skipped
        // and any node with children returns an empty group.
        for (int i = 0; i < nodeList.getLength() && registry == null; i++) {
            String nodeName = nodeList.item(i).getLocalName();
            if (nodeName != null) {
                // parsing ends with the first recognised child
                if (nodeName.equals(strings[0])) {
                    ResourceLocation resourceLocation = ResourceLocation.fromNode(nodeList.item(i));
                    choiceGroup.add(resourceLocation);
                    break;
                }
                if (nodeList.item(i).getLocalName().equals(strings[3])) {
                    AttributeElement attributeElement = AttributeElement.parse(nodeList.item(i));
                    choiceGroup.add(attributeElement);
                    break;
                }
            }
        }

        // This counts all child nodes, not the ones added, so whitespace-only content passes the
        // check.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[1] + ChoiceGroup.label + strings[4]);
        }
        return choiceGroup;
    }

    // strings are stored xor-encoded in two packed parts; every segment after the first is prefixed by its length
    static {
        String[] decoded = new String[5];
        int count = 0;
        String string = "";
        int length = string.length();
        int segmentLength = 0x03;
        int cryptoKey = 0x5b;
        boolean lastPart = false;
        int j = -1;
        while (true) {
            j++;
            char[] chars = string.substring(j, j + segmentLength).toCharArray();
            int index = 0;
            do {
                // The XOR mask combines the part key with a seven-entry pattern chosen by index
                // mod 7, so index 9 reuses the entry for index 2.
                chars[index] ^= (cryptoKey ^ ((index % 7) == 0 ? 0x1d :
                        (index % 7) == 1 ? 0x01 :
                                (index % 7) == 2 ? 0x1b :
                                        (index % 7) == 3 ? 0x4e :
                                                (index % 7) == 4 ? 0x6c :
                                                        (index % 7) == 5 ? 0x13 : 0x4a));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            j += segmentLength;
            if (j < length) {
                segmentLength = string.charAt(j);
                continue;
            }
            if (lastPart) {
                break;
            }
            string = "";
            length = string.length();
            segmentLength = 0x0c;
            cryptoKey = 0x13;
            j = -1;
            lastPart = true;
        }
        strings = decoded;
        label = strings[2];
    }
}
