/*
 * Models an XML element whose key is the text of its first child node. The static block fills the
 * name table once at class load, before any method here can run. encode passes one of those names
 * with the caller's key and facility to the inherited signBytes. fromNode checks a DOM node's
 * local name and builds a tag holding that node and its text as the key.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * A tag that specifies key as a text inside of the tag, like <blah>text</blah>
 */
public class TextTag extends BaseEngine {
    public static final String tagName;
    private static final String[] names;

    // Decodes the packed tag names
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '$';
        int position = -1;
        while (true) {
            position++;
            // Each step reads one chunk of chunkLength chars starting just past the length char,
            // which is why position starts at -1.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with 18 and a seven-entry key picked by index % 7; index 9,
                // for example, uses 9 % 7 = 2, so 91.
                chars[index] ^= 18 ^ (
                        index % 7 == 0 ? 20 :
                                index % 7 == 1 ? 120 :
                                        index % 7 == 2 ? 91 :
                                                index % 7 == 3 ? 114 :
                                                        index % 7 == 4 ? 66 :
                                                                index % 7 == 5 ? 120 : 124);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char straight after a chunk holds the next chunk's length, and reaching
            // packedLength ends decoding.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else {
                break;
            }
        }
        names = decoded;
        tagName = names[2];
    }

    public TextTag() {
    }

    public TextTag(String key) {
        this.key = key;
    }

    public byte[] encode(String key, String facility) {
        return signBytes(names[2], key, facility);
    }

    /**
     * Obtain a tag from w3c node element
     */
    public static TextTag fromNode(Node node) throws XmlException {
        // The result of Guard.flags() is read once and chooses which branch below sets the key.
        String[] flags = Guard.flags();
        if (node.getLocalName().equals(names[1])) {
            TextTag textTag = new TextTag();
            textTag.setNode(node);
            Node textNode = node.getChildNodes().item(0);
            if (flags != null) {
                // An element with no children gives a null key rather than an empty one.
                textTag.setKey(textNode == null ? null : XmlSerializer.passThrough(textNode.getNodeValue()));
                return textTag;
            }
            textTag.setKey(XmlSerializer.passThrough(textNode.getNodeValue()));
            textTag.setKey(null);
            return textTag;
        } else throw new XmlException(names[0]);
    }
}
