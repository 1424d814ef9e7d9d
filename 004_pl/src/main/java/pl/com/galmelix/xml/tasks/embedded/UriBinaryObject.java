/*
 * Maps a DOM element onto a data object holding a URI or a base64 binary payload, and serialises
 * it through the inherited encodeXML under elementName. The string table decoded at class load
 * gives the element name (entry 2), the URI and binary child names (entries 1 and 3) and the two
 * halves of the error text (entries 0 and 4). fromNode relies on that table being filled, which
 * class initialisation ensures before any static method runs.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class UriBinaryObject extends DataObject {
    private static final String[] strings;
    /**
     * Assigned from strings[2] at class load; encodeXml uses it as the element name on output.
     */
    public static String elementName;

    static {
        // Decodes the packed string table: two packed blocks, each split into
        // length-prefixed chunks XOR-ed with a block mask and a 7-entry key.
        String[] decoded = new String[5];
        int stringIndex = 0;
        String packedStrings = "";
        int packedLength = packedStrings.length();
        char chunkLength = 24;
        int charIndex = -1;
        int mask = 9;
        int mode = -1;
        while (true) {
            String string = packedStrings.substring(++charIndex, charIndex + chunkLength);
            char[] chars = string.toCharArray();
            int i = 0;
            do {
                chars[i] ^=
                        mask
                                ^
                                (i % 7 == 0
                                        ? 127
                                        : i % 7 == 1
                                        ? 87
                                        : i % 7 == 2
                                        ? 101
                                        : i % 7 == 3
                                        ? 5
                                        : i % 7 == 4
                                        ? 35
                                        : i % 7 == 5
                                        ? 37
                                        : 53);
                i++;
            } while (i < chars.length);
            decoded[stringIndex++] = new String(chars).intern();
            // Move past the chunk just read; if input remains, the character there is the next
            // chunk's length, so after the first chunk the sizes come from the data itself.
            if ((charIndex += chunkLength) < packedLength) {
                chunkLength = packedStrings.charAt(charIndex);
                continue;
            }
            if (mode == 0)
                break;
            packedStrings = "";
            packedLength = packedStrings.length();
            // The second block starts with a fixed length of 12 and a different mask, and mode 0
            // makes the next end of input stop the loop.
            chunkLength = 12;
            charIndex = -1;
            mask = 74;
            mode = 0;
        }
        strings = decoded;
        elementName = strings[2];
    }

    public byte[] encodeXml(String version, String charSet) {
        return encodeXML(elementName, version, charSet);
    }

    public static UriBinaryObject fromNode(Node node)
            throws XmlException {
        UriBinaryObject msg = new UriBinaryObject();
        msg.setNode(node);
        NodeList childNodes = node.getChildNodes();
        // Only the first recognised child element is taken.
        for (int i = 0; i < childNodes.getLength(); i++) {
            // getLocalName is null for non-element nodes such as text or comments, so whitespace
            // between child elements is skipped.
            String childName = childNodes.item(i).getLocalName();
            if (childName == null)
                continue;

            if (childName.equals(strings[1])) {
                msg.setURI(URI.decode(childNodes.item(i)));
                // break keeps the first match, so if both a URI and a binary child exist, only the
                // earlier one in document order is set.
                break;
            } else if (childName.equals(strings[3])) {
                msg.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
                break;
            }
        }

        // The check counts all child nodes, not matches, so any children, even text, avoid the
        // exception.
        if (0 == childNodes.getLength()) {
            throw new XmlException(strings[0] + elementName + strings[4]);
        }
        return msg;
    }
}
