/*
 * Decodes a DOM element into a SignatureToCreate that holds either a URI child or a Base64Binary
 * child, and encodes it back through the inherited encodeXML. A static initializer fills a
 * five-entry string table once, when the class loads. The tag name, the child names matched in
 * decode, the error message and the encodeXML argument all come from that table, so it must be
 * filled before any method uses them.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignatureToCreate
    extends DataObject {

    /**
     * Five decoded strings, used by position: 0 is tagName, 1 the error message, 2 and 4 the URI
     * and Base64Binary child names, and 3 the encodeXML argument.
     */
    private static final String[] strings;
    public final static String    tagName;

    // Odszyfrowanie tablicy napisów klasy (dwa bloki, każdy z własnym ziarnem).
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encrypted = "";
        int encryptedLength = encrypted.length();
        // Each segment is preceded by a char giving its length, except the first, whose length is
        // held here; nextOp starts at -1 so that the pre-increment lands on index 0.
        char currentOp = '\u0011';
        int nextOp = -1;
        int seed = 45;
        boolean secondPart = false;
        while (true) {
            nextOp++;
            char[] parts = encrypted.substring(nextOp, nextOp + currentOp).toCharArray();
            int partLength = parts.length;
            int swapIndex = 0;
            do {
                int encoder;
                // Each char is XORed with seed ^ a key chosen by its position modulo 7, so
                // position 8 reuses the key for position 1, which is 2.
                switch (swapIndex % 7) {
                case 0:
                    encoder = 29;
                    break;
                case 1:
                    encoder = 2;
                    break;
                case 2:
                    encoder = 113;
                    break;
                case 3:
                    encoder = 17;
                    break;
                case 4:
                    encoder = 110;
                    break;
                case 5:
                    encoder = 8;
                    break;
                default:
                    encoder = 60;
                    break;
                }
                parts[swapIndex] = (char) (parts[swapIndex] ^ (seed ^ encoder));
                swapIndex++;
            } while (swapIndex < partLength);
            String result = new String(parts).intern();
            decoded[index++] = result;
            // Moves past the segment; the char found there is the next segment's length, and the
            // next pass's nextOp++ steps over it.
            nextOp += currentOp;
            if (nextOp < encryptedLength) {
                currentOp = encrypted.charAt(nextOp);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first block is used up, the loop restarts on a second block with seed 119,
            // and the loop ends when that block is used up.
            secondPart = true;
            seed = 119;
            encrypted = "";
            encryptedLength = encrypted.length();
            currentOp = '\u0011';
            nextOp = -1;
        }
        strings = decoded;
        tagName = strings[0];
    }

    public byte[] encodeXML(String name, String namespace) {
        return encodeXML(strings[3], name, namespace);
    }

    public static SignatureToCreate decode(Node node)
            throws XmlException {
        SignatureToCreate signatureToCreate = new SignatureToCreate();
        // The flag is read once, before the scan, and the loop condition tests it on every pass.
        int index = DataObject.getFlag();
        signatureToCreate.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int child = 0;
        // przy fladze różnej od zera węzły potomne są pomijane
        while (child < childNodes.getLength() && index == 0) {
            String name = childNodes.item(child)
                    .getLocalName();
            // Children with no local name, such as text nodes, are passed over.
            if (name != null) {
                name = childNodes.item(child)
                        .getLocalName();
                if (name.equals(strings[2])) {
                    URI uRI = URI.decode(childNodes.item(child));
                    signatureToCreate.setURI(uRI);
                    // Only the first matching child is used: whichever of the two names comes
                    // first is set, and the other field stays unset.
                    break;
                }
                if (childNodes.item(child)
                        .getLocalName().equals(
                                strings[4])) {
                    Base64Binary bin = Base64Binary.decode(childNodes.item(child));
                    signatureToCreate.setBase64Binary(bin);
                    break;
                }
            }
            child++;
        }
        // This check runs after the scan, so it applies whatever the flag is; a node that has
        // children but no match is still accepted, with neither field set.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return signatureToCreate;
    }

}
