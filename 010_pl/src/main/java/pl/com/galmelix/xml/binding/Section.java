package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ChildType;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.BaseSection;
import pl.com.galmelix.xml.model.SectionBlock;
import pl.com.galmelix.xml.model.SectionEntry;
import pl.com.galmelix.xml.model.SectionField;
import pl.com.galmelix.xml.model.SectionItem;
import pl.com.galmelix.xml.model.SectionRecord;
import pl.com.galmelix.xml.model.SectionSegment;

public class Section extends BaseSection {

    public static final String defaultName;
    private static final String[] labels;

    public byte[] encode(String value, String password) {
        return encode(labels[1], value, password);
    }

    /**
     * Creates a new instance of Section by parsing the specified XML node.
     * @param host the input XML node.
     * @return a new Section instance.
     * @throws XmlException if the node has no child nodes or a child cannot be parsed.
     */
    public static Section parseNode(Node host) throws XmlException {
        ChildType[] childTypes = ChildTypeRegistry.getChildTypes();
        Section instance = new Section();
        instance.readNode(host);
        NodeList childNodes = host.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // children are only read while no child types are registered
            if (childTypes != null) {
                break;
            }
            String childName = childNodes.item(i).getLocalName();
            if (childName == null) {
                continue;
            }

            if (childName.equals(labels[8])) {
                SectionEntry resource = SectionEntry.parseNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[4])) {
                SectionField resource = SectionField.parseNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[2])) {
                SectionRecord resource = SectionRecord.fromNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[7])) {
                SectionItem resource = SectionItem.parseNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[6])) {
                SectionBlock resource = SectionBlock.parseNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[3])) {
                SectionSegment resource = SectionSegment.parseNode(childNodes.item(i));
                instance.addChild(resource);
            } else if(childName.equals(labels[0])) {
                SectionFragment resource = SectionFragment.parseNode(childNodes.item(i));
                instance.addChild(resource);
            }

        }

        if (childNodes.getLength() == 0) {
            throw new XmlException(labels[9]);
        }

        return instance;
    }

    // Decodes the packed label strings.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 27;
        int position = -1;
        int key = 59;
        boolean secondPart = false;

        while(true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 121 : 40) : 55) : 6) : 116) : 16) : 74)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 110;
            secondPart = true;
        }

        labels = decoded;
        defaultName = labels[5];
    }

}
