/*
 * Decodes a DOM element into a SignedData that holds either a URI child or a Base64Binary child,
 * and encodes it back through the inherited encodeXML. A static initializer fills a five-entry
 * string table once. decode takes the child names, the error message and tagName from that table.
 * Unlike SignatureToCreate, which scans only when its flag is zero, this class scans children only
 * when DataObject.probeFlag() returns non-zero.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedData
    extends DataObject {

    /**
     * Index 0 is tagName, 1 and 2 the URI and Base64Binary child names, 3 the encodeXML argument,
     * and 4 the error message.
     */
    private static final String[] strings;
    public final static String    tagName;

    // Odszyfrowanie tablicy napisów klasy (dwa bloki, każdy z własnym ziarnem).
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encrypted = "";
        int encryptedLength = encrypted.length();
        char currentOp = '\n';
        int nextOp = -1;
        // The first block uses seed 10 and the second uses seed 28, each combined with the same
        // seven-entry key cycle; for example, position 0 of the first block is XORed with 10 ^ 2 =
        // 8.
        int seed = 10;
        boolean secondPart = false;
        while (true) {
            nextOp++;
            char[] parts = encrypted.substring(nextOp, nextOp + currentOp).toCharArray();
            int partLength = parts.length;
            int swapIndex = 0;
            do {
                int encoder;
                switch (swapIndex % 7) {
                case 0:
                    encoder = 2;
                    break;
                case 1:
                    encoder = 79;
                    break;
                case 2:
                    encoder = 78;
                    break;
                case 3:
                    encoder = 82;
                    break;
                case 4:
                    encoder = 127;
                    break;
                case 5:
                    encoder = 26;
                    break;
                default:
                    encoder = 98;
                    break;
                }
                parts[swapIndex] = (char) (parts[swapIndex] ^ (seed ^ encoder));
                swapIndex++;
            } while (swapIndex < partLength);
            String result = new String(parts).intern();
            decoded[index++] = result;
            // The char after a segment gives the next segment's length; when the offset reaches
            // the block's end, the loop either switches to the second block or stops.
            nextOp += currentOp;
            if (nextOp < encryptedLength) {
                currentOp = encrypted.charAt(nextOp);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            seed = 28;
            encrypted = "";
            encryptedLength = encrypted.length();
            currentOp = '\n';
            nextOp = -1;
        }
        strings = decoded;
        tagName = strings[0];
    }

    public byte[] encodeXML(String name, String namespace) {
        return encodeXML(strings[3], name, namespace);
    }

    public static SignedData decode(Node node)
            throws XmlException {
        SignedData signedData = new SignedData();
        // The node is attached before the flag is read, so it is set even when no child is parsed.
        signedData.setNode(node);
        int index = DataObject.probeFlag();
        NodeList childNodes = node.getChildNodes();
        int child = 0;
        // przy fladze równej zero węzły potomne są pomijane
        while (child < childNodes.getLength() && index != 0) {
            String name = childNodes.item(child)
                    .getLocalName();
            // Nodes with no local name, such as text between elements, are skipped.
            if (name != null) {
                name = childNodes.item(child)
                        .getLocalName();
                if (name.equals(strings[1])) {
                    URI uRI = URI.decode(childNodes.item(child));
                    signedData.setURI(uRI);
                    // The scan stops at the first match, so at most one of URI and Base64Binary is
                    // set.
                    break;
                }
                if (childNodes.item(child)
                        .getLocalName().equals(
                                strings[2])) {
                    Base64Binary bin = Base64Binary.decode(childNodes.item(child));
                    signedData.setBase64Binary(bin);
                    break;
                }
            }
            child++;
        }
        // Only a childless node is rejected; a node whose children do not match, or a zero flag,
        // still yields an object.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return signedData;
    }

}
