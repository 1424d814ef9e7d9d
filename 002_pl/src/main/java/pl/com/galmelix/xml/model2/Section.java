package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Section extends XmlElement {
    public static final String rootTag;
    private static final String[] names;

    private Settings2 options;
    private Metadata metadata;

    public Settings2 getOptions() {
        return options;
    }

    public void setOptions(Settings2 options) {
        this.options = options;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public static Section fromNode(Node node) throws Exception {
        boolean hasElements = Attribute.getElements() != null;
        if(node.getLocalName().equals(names[2])) {
            Section section = new Section();
            NodeList nodeList = node.getChildNodes();
            int index = 0;

            while(index < nodeList.getLength()) {
                String nodeName = nodeList.item(index).getLocalName();
                if(!hasElements) {
                    // Without the element table only the first child is examined
                    if(nodeName.equals(names[3])) {
                        section.setMetadata(Metadata.fromNode(nodeList.item(index)));
                    }
                    break;
                }

                if(nodeName != null) {
                    if(nodeName.equals(names[3])) {
                        section.setOptions(Settings2.fromNode(nodeList.item(index)));
                    } else if(nodeList.item(index).getLocalName().equals(names[1])) {
                        section.setMetadata(Metadata.fromNode(nodeList.item(index)));
                    }
                }

                ++index;
            }

            return section;
        } else {
            throw new XmlException(names[4]);
        }
    }

    static {
        String[] table = new String[5];
        int count = decodeBlob(table, 0, "", '\u0014', 53);
        decodeBlob(table, count, "", '\u000e', 105);
        names = table;
        rootTag = names[0];
    }

    // Decodes length-prefixed chunks of an obfuscated blob into the string table.
    private static int decodeBlob(String[] target, int count, String data, int firstLength, int key) {
        int length = firstLength;
        int position = -1;
        while(true) {
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
                index++;
            } while(index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if(position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
        }
    }

    private static int mask(int index) {
        switch(index % 7) {
            case 0:
                return 105;
            case 1:
                return 32;
            case 2:
                return 48;
            case 3:
                return 5;
            case 4:
                return 40;
            case 5:
                return 94;
            default:
                return 108;
        }
    }
}
