/*
 * Turns a DOM element into a data object that carries either a URI or a base64 binary value, and
 * writes it back out through the inherited encodeXML under a shared element name. A static
 * initialiser builds a five-entry string table at class load, which supplies the element name, the
 * two recognised child names and the pieces of the error message. fromNode binds the node, keeps
 * the first child whose local name matches, and rejects a node with no children.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class UriBinaryAttachment extends DataObject {
    /**
     * Filled once by the static block: entry 4 is the element name, entries 1 and 3 are the child
     * names for URI and binary, and entries 2 and 0 frame the error text.
     */
    private static final String[] strings;
    public static String elementName;

    static {
        // Decodes the packed string table: two packed blocks, each split into
        // length-prefixed chunks XOR-ed with a block mask and a 7-entry key.
        String[] decoded = new String[5];
        int stringIndex = 0;
        String packedStrings = "";
        int packedLength = packedStrings.length();
        char chunkLength = 5;
        int charIndex = -1;
        int mask = 35;
        int mode = -1;
        while (true) {
            // charIndex starts at -1, so the first chunk begins at 0; on later chunks it points at
            // the length character, which the pre-increment skips.
            String string = packedStrings.substring(++charIndex, charIndex + chunkLength);
            char[] chars = string.toCharArray();
            int i = 0;
            do {
                // The key entry is picked by i % 7, so it repeats every seven characters; position
                // 9 uses the same entry as position 2.
                chars[i] ^=
                        mask
                                ^
                                (i % 7 == 0
                                        ? 45
                                        : i % 7 == 1
                                        ? 126
                                        : i % 7 == 2
                                        ? 2
                                        : i % 7 == 3
                                        ? 50
                                        : i % 7 == 4
                                        ? 72
                                        : i % 7 == 5
                                        ? 48
                                        : 13);
                i++;
            } while (i < chars.length);
            decoded[stringIndex++] = new String(chars).intern();
            if ((charIndex += chunkLength) < packedLength) {
                chunkLength = packedStrings.charAt(charIndex);
                continue;
            }
            // A mode of -1 marks the end of the first block, so the loop reloads for the second; 0
            // means both blocks are done.
            if (mode == 0)
                break;
            packedStrings = "";
            packedLength = packedStrings.length();
            chunkLength = 12;
            charIndex = -1;
            mask = 112;
            mode = 0;
        }
        strings = decoded;
        elementName = strings[4];
    }

    public byte[] encodeXml(String version, String charSet) {
        return encodeXML(elementName, version, charSet);
    }

    public static UriBinaryAttachment fromNode(Node node) throws XmlException {
        UriBinaryAttachment msg = new UriBinaryAttachment();
        msg.setNode(node);
        NodeList childNodes = node.getChildNodes();
        // Only the first recognised child element is taken.
        for (int i = 0; i < childNodes.getLength(); i++) {
            String childName = childNodes.item(i).getLocalName();
            if (childName == null)
                continue;

            if (childName.equals(strings[1])) {
                msg.setURI(URI.decode(childNodes.item(i)));
                break;
            } else if (childName.equals(strings[3])) {
                msg.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
                break;
            }
        }

        // Only a node with no children at all fails; one whose children match neither name is
        // returned with no value set.
        if (0 == childNodes.getLength()) {
            throw new XmlException(strings[2] + elementName + strings[0]);
        }
        return msg;
    }
}
