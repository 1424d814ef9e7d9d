package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

@SuppressWarnings({"ClassTooDeepInInheritanceTree", "ClassTooDeepInInheritanceTree"})
public class FlagTag extends BaseEngine {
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
        int seed = 42;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= seed ^ (
                        index % 7 == 0 ? 78 :
                                index % 7 == 1 ? 26 :
                                        index % 7 == 2 ? 114 :
                                                index % 7 == 3 ? 75 :
                                                        index % 7 == 4 ? 1 :
                                                                index % 7 == 5 ? 56 : 63);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000b';
                position = -1;
                seed = 46;
                secondPart = true;
            } else {
                break;
            }
        }
        names = decoded;
        tagName = names[0];
    }

    public FlagTag() {
    }

    private boolean enabled = false;

    /**
     * Is this flag enabled?
     */
    public boolean isEnabled() {
        return enabled;
    }

    public byte[] encode(String key, String facility) {
        return signBytes(names[3], key, facility);
    }

    /**
     * Obtain a tag from w3c node element
     */
    public static FlagTag fromNode(Node node) throws XmlException {
        String[] flags = Guard.flags();
        if (node.getLocalName().equals(names[0])) {
            FlagTag tag = new FlagTag();
            tag.setNode(node);
            Node textNode = node.getChildNodes().item(0);
            if (flags != null) {
                if (textNode == null) {
                    tag.setKey(names[2]);
                    return tag;
                }
                String value = XmlSerializer.passThrough(textNode.getNodeValue());
                tag.setKey(value);
                if (value.equalsIgnoreCase(names[4])) {
                    tag.enabled = true;
                } else {
                    tag.enabled = false;
                }
                return tag;
            }
            XmlSerializer.passThrough(textNode.getNodeValue());
            tag.enabled = false;
            tag.setKey(names[2]);
            return tag;
        } else throw new XmlException(names[1]);
    }
}
