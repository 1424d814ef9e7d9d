package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.BaseEngine;

@SuppressWarnings("ClassTooDeepInInheritanceTree")
public class AttributeTag extends BaseEngine {
    public static final String tagName;
    private static final String[] names;

    // Decodes the packed tag names, stored in two packed parts
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int seed = 81;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= seed ^ (
                        index % 7 == 0 ? 18 :
                                index % 7 == 1 ? 115 :
                                        index % 7 == 2 ? 20 :
                                                index % 7 == 3 ? 44 :
                                                        index % 7 == 4 ? 22 :
                                                                index % 7 == 5 ? 30 : 89);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0004';
                position = -1;
                seed = 67;
                secondPart = true;
            } else {
                break;
            }
        }
        names = decoded;
        tagName = names[4];
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AttributeTag(String key, int value) {
        this.key = key;
        this.value = Integer.toString(value);
    }

    public AttributeTag() {
    }

    public byte[] encode(String upkey, String setname) {
        XmlWriter xmlWriter = new XmlWriter(upkey, setname);
        String[] flags = Guard.flags();

        xmlWriter.writeIndented(names[0]);
        if (flags != null) {
            if ((value != null)) {
                xmlWriter.writeAttribute(names[2], value);
            }
            xmlWriter.writeBlankLine(valid);
            if (key != null) {
                xmlWriter.writeEscaped(key);
            }
        } else if (value != null) {
            xmlWriter.writeEscaped(key);
        }
        xmlWriter.writeOpenTag(names[4]);

        return xmlWriter.getOutput();
    }

    /**
     * Obtain a tag from w3c node element
     */
    public static AttributeTag fromNode(Node node) throws XmlException {
        String[] flags = Guard.flags();
        if (node.getLocalName().equals(names[4])) {
            AttributeTag attributeTag = new AttributeTag();
            attributeTag.setNode(node);
            NamedNodeMap namedNodeMap = node.getAttributes();
            Node attrNode = namedNodeMap.getNamedItem(names[3]);
            if (flags == null) {
                attrNode.getChildNodes().item(0);
                attributeTag.setKey("");
                return attributeTag;
            }
            if (attrNode != null) {
                attributeTag.setValue(namedNodeMap.getNamedItem(names[3]).getNodeValue());
            }
            Node textNode = node.getChildNodes().item(0);
            attributeTag.setKey(textNode == null ? "" : XmlSerializer.passThrough(textNode.getNodeValue()));
            return attributeTag;
        } else throw new XmlException(names[1]);
    }
}
