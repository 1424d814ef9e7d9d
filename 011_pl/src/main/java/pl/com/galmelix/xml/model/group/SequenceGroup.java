/*
 * Builds a sequence-group model from a DOM node and writes it out as bytes under a class-wide
 * label. The child scan runs only while GroupBase's registry is null, skips nameless nodes, and
 * stops after adding the first child named by strings[1] or strings[2]. The static block fills the
 * table first, so here the label is strings[0], and strings[3] and strings[4] wrap the error
 * message.
 */
package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.AttributeElement;
import pl.com.galmelix.xml.elements.Sentinel;
import pl.com.galmelix.xml.elements.ResourceLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SequenceGroup extends Sentinel {

    public static String label;
    private static final String[] strings;


    public SequenceGroup() {
        super();
    }


    public byte[] toBytes(String justification, String align) {
        String label = SequenceGroup.label;
        return readBytes(label, justification, align);
    }


    /**
     * A node that has children always returns a group, possibly with nothing added; the exception
     * covers only a node with no child nodes.
     */
    public static SequenceGroup parseSequence(Node groupNode) throws XmlException {
        XmlNodeBase[] registry = GroupBase.getRegistry();

        SequenceGroup sequenceGroup = new SequenceGroup();
        sequenceGroup.setNode(groupNode);
        NodeList nodeList = groupNode.getChildNodes();

        for (int i = 0; i < nodeList.getLength() && registry == null; i++) {
            String nodeName = nodeList.item(i).getLocalName();
            if (nodeName == null) {
                continue;
            }
            // Reads the name again; the value is the same one tested just above.
            nodeName = nodeList.item(i).getLocalName();
            // parsing ends with the first recognised child
            if (nodeName.equals(strings[1])) {
                ResourceLocation resourceLocation = ResourceLocation.fromNode(nodeList.item(i));
                sequenceGroup.add(resourceLocation);
                break;
            }
            if (nodeList.item(i).getLocalName().equals(strings[2])) {
                AttributeElement attributeElement = AttributeElement.parse(nodeList.item(i));
                sequenceGroup.add(attributeElement);
                break;
            }
        }

        // The message is the label placed between two table entries.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[3] + SequenceGroup.label + strings[4]);
        }
        return sequenceGroup;
    }


    // strings are stored xor-encoded in two packed parts; every segment after the first is prefixed by its length
    static {
        String[] decoded = new String[5];
        int count = 0;
        String string = "";
        int length = string.length();
        int segmentLength = 0x0b;
        int cryptoKey = 0x6b;
        boolean lastPart = false;
        int j = -1;
        while (true) {
            j++;
            // toCharArray gives a fresh array, so the XOR steps below never change the source
            // string.
            char[] chars = string.substring(j, j + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= (cryptoKey ^ ((index % 7) == 0 ? 0x4d :
                        (index % 7) == 1 ? 0x05 :
                                (index % 7) == 2 ? 0x34 :
                                        (index % 7) == 3 ? 0x41 :
                                                (index % 7) == 4 ? 0x27 :
                                                        (index % 7) == 5 ? 0x03 : 0x77));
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
            // The second part restarts at its own length of 0x18 characters with its own key, and
            // lastPart makes the end of this part final.
            segmentLength = 0x18;
            cryptoKey = 0x76;
            j = -1;
            lastPart = true;
        }
        strings = decoded;
        // label is public and non-final, so a later assignment changes what toBytes passes on.
        label = strings[0];
    }
}
