/*
 * Builds a Resources subclass from a DOM node and encodes content with a class-wide algorithm
 * value. parse passes the node to the inherited initFromNode, then looks through the child nodes
 * and attaches the first recognised one, as a resource or as an embedded file, before stopping.
 * toBytes gives the static algorithm, the content and the encoding to the inherited encodeElement.
 * The names, the exception text and the algorithm value come from a string table decoded once in
 * the static block at class load.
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

public class KeyInfo extends Resources {

    /**
     * Takes entry 0 of the decoded table at class load; it is public and not final, so toBytes
     * uses its value as it stands at call time.
     */
    public static String algorithm;

    public byte[] toBytes(String encryptContent, String encoding) {
        return encodeElement(algorithm, encryptContent, encoding);
    }

    /**
     * Always returns a fresh instance unless the node has no child nodes, and even then only after
     * the scan has run.
     */
    public static KeyInfo parse(Node node) throws XmlException {
        XmlElement[] elements = Registry.getElements();
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.initFromNode(node);
        NodeList children = node.getChildNodes();
        // Children are read only while no elements are set; reading ends after the first recognised child
        for (int index = 0; index < children.getLength() && elements == null; ++index) {
            // Nodes such as text or comments report a null local name in DOM, and skipping them
            // keeps the comparisons from failing.
            if (children.item(index).getLocalName() == null) {
                continue;
            }
            if (children.item(index).getLocalName().equals(strings[3])) {
                keyInfo.addResource(ResourceElement.parseResource(children.item(index)));
                break;
            } else if (children.item(index).getLocalName().equals(strings[1])) {
                keyInfo.addEmbeddedFile(EmbeddedFile.fromNode(children.item(index)));
                break;
            }
        }

        // The error text puts the current algorithm value between entries 2 and 4.
        if (children.getLength() == 0) {
            throw new XmlException(strings[2] + algorithm + strings[4]);
        }

        return keyInfo;
    }

    private static final String[] strings;

    // Decodes the string table from two length-prefixed blocks
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = "".length();
        int partLength = 11;
        int pos = -1;
        int key = 100;
        boolean secondBlock = false;
        while (true) {
            pos++;
            // The pre-increment of pos skips the length character in front of each later piece, so
            // only the piece itself is copied.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // Every char is XORed with key ^ mask, with the mask repeating every seven
                // positions; at position 0 of the first block that is 100 ^ 57 = 93.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            // While the block has characters left, the one at pos is read as the next piece's
            // length.
            if ((pos += partLength) < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Prepares the second block with first length 3 and key 58; once that block is used
            // up, the flag stops the loop.
            data = "";
            length = "".length();
            partLength = 3;
            pos = -1;
            key = 58;
            secondBlock = true;
        }

        strings = decoded;
        algorithm = strings[0];
    }
}
