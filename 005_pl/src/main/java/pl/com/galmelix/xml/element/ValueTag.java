/*
 * Models an XML element whose key is the text it contains. A static block decodes three names at
 * class load. encode signs the key and facility through the inherited signBytes. fromNode reads a
 * DOM node into a new instance after checking its local name, and it throws XmlException on any
 * other name.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * A tag that specifies a key as tag body.
 */
@SuppressWarnings({"ClassTooDeepInInheritanceTree", "ClassTooDeepInInheritanceTree"})
public class ValueTag extends BaseEngine {
    public static final String tagName;
    private static final String[] names;

    // Decodes the packed tag names
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        while (true) {
            position++;
            // Chunks are length-prefixed: each one starts one char past its length char, and
            // position starts at -1 to skip the first.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with 100 and a key that repeats every 7 positions; at index
                // 8, 8 % 7 = 1 picks 106.
                chars[index] ^= 100 ^ (
                        index % 7 == 0 ? 44 :
                                index % 7 == 1 ? 106 :
                                        index % 7 == 2 ? 20 :
                                                index % 7 == 3 ? 33 :
                                                        index % 7 == 4 ? 9 :
                                                                index % 7 == 5 ? 20 : 104);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                // The char right after a chunk sets the next chunk's length, and the loop stops
                // once position reaches packedLength.
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        names = decoded;
        tagName = names[2];
    }

    public byte[] encode(String key, String facility) {
        return signBytes(names[0], key, facility);
    }

    public ValueTag(String key) {
        this.key = key;
    }

    public ValueTag() {
    }

    /**
     * Obtain a tag from w3c node element
     */
    public static ValueTag fromNode(Node node) throws XmlException {
        String[] flags = Guard.flags();
        if (node.getLocalName().equals(names[2])) {
            ValueTag valueTag = new ValueTag();
            valueTag.setNode(node);
            Node textNode = node.getChildNodes().item(0);
            if (flags != null) {
                // Unlike TextTag, an element with no children gets an empty key here, not null.
                valueTag.setKey(textNode == null ? "" : XmlSerializer.passThrough(textNode.getNodeValue()));
                return valueTag;
            }
            // When Guard.flags() returns null, the node's text is never read and the key is always
            // empty.
            valueTag.setKey("");
            return valueTag;
        } else throw new XmlException(names[1]);
    }
}
