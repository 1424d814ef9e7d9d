/*
 * Builds a Resources subclass from a DOM node and encodes caller content with a shared algorithm
 * value. parse first passes the node to the inherited initFromNode, then walks the child nodes and
 * attaches the first recognised element, either as a resource or as an embedded file. toBytes
 * passes the static algorithm, the content and the encoding to the inherited encodeElement. The
 * static block decodes the string table that holds the child names, the exception text and the
 * algorithm value, and it runs before either method can.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.model.Registry;

public class DigestInfo extends Resources {
    /**
     * Assigned from entry 4 of the decoded table when the class loads; it is public and not final,
     * and toBytes reads whatever it holds when called.
     */
    public static String algorithm;

    private static final String[] strings;

    public byte[] toBytes(String encryptContent, String encoding) {
        return encodeElement(algorithm, encryptContent, encoding);
    }

    /**
     * A node whose children are all unrecognised still yields an instance with nothing added; the
     * only failure here is a node with no child nodes at all.
     */
    public static DigestInfo parse(Node node) throws XmlException {
        DigestInfo hashEntry = new DigestInfo();
        hashEntry.initFromNode(node);
        XmlElement[] elements = Registry.getElements();
        NodeList children = node.getChildNodes();
        // Children are read only while no elements are set; reading ends after the first recognised child
        for (int index = 0; index < children.getLength() && elements == null; ++index) {
            // Text and comment nodes have a null local name under DOM, so they are skipped before
            // the equals calls.
            if (children.item(index).getLocalName() == null) {
                continue;
            }
            if (children.item(index).getLocalName().equals(strings[2])) {
                hashEntry.addResource(ResourceElement.parseResource(children.item(index)));
                break;
            } else if (children.item(index).getLocalName().equals(strings[3])) {
                hashEntry.addEmbeddedFile(EmbeddedFile.fromNode(children.item(index)));
                break;
            }
        }

        // The message is built from entries 1 and 0 with the current algorithm value between them.
        if (children.getLength() == 0) {
            throw new XmlException(strings[1] + algorithm + strings[0]);
        }

        return hashEntry;
    }

    // Decodes the string table from two length-prefixed blocks
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = "".length();
        int partLength = 5;
        int pos = -1;
        int key = 83;
        boolean secondBlock = false;
        while (true) {
            pos++;
            // Because pos is increased before each read, the length character that comes before
            // each later piece is never copied into the result.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                // The XOR value is key ^ mask with the mask chosen by position modulo 7; at
                // position 0 of the first block it is 83 ^ 10 = 89, and in the second block 65 ^
                // 10 = 75.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character at pos is read as a number and becomes the length of the next piece.
            if ((pos += partLength) < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Switches to the second block with a fresh first length of 12 and key 65; after that
            // block ends, the flag stops the loop.
            data = "";
            length = "".length();
            partLength = 12;
            pos = -1;
            key = 65;
            secondBlock = true;
        }

        strings = decoded;
        algorithm = strings[4];
    }
}
