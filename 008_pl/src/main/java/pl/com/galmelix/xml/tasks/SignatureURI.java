/*
 * Reads and writes a signature URI element. decode accepts a DOM node only if its local name
 * equals tagName, and stores the text of the node's first child as the value. encodeXML delegates
 * to the inherited buildSignedElement. A three-entry string table, filled once by the static
 * initializer, supplies the tag name, the error message and the encodeXML argument.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class SignatureURI
    extends XmlElementBase {

    /**
     * Index 0 is the exception message, 1 the encodeXML argument, and 2 the tag name.
     */
    private static final String[] strings;
    public final static String    tagName;

    // Odszyfrowanie tablicy napisów klasy.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encrypted = "";
        int encryptedLength = encrypted.length();
        char currentOp = ')';
        int nextOp = -1;
        // The strings come from a single block of length-prefixed segments, and the loop stops as
        // soon as the offset reaches the end, with no second block.
        while (true) {
            nextOp++;
            char[] parts = encrypted.substring(nextOp, nextOp + currentOp).toCharArray();
            int partLength = parts.length;
            int swapIndex = 0;
            do {
                int encoder;
                switch (swapIndex % 7) {
                case 0:
                    encoder = 105;
                    break;
                case 1:
                    encoder = 98;
                    break;
                case 2:
                    encoder = 57;
                    break;
                case 3:
                    encoder = 3;
                    break;
                case 4:
                    encoder = 39;
                    break;
                case 5:
                    encoder = 86;
                    break;
                default:
                    encoder = 53;
                    break;
                }
                // The fixed 32 takes the place of a seed; for example, position 3 is XORed with 32
                // ^ 3 = 35.
                parts[swapIndex] = (char) (parts[swapIndex] ^ (32 ^ encoder));
                swapIndex++;
            } while (swapIndex < partLength);
            String result = new String(parts).intern();
            decoded[index++] = result;
            nextOp += currentOp;
            if (nextOp >= encryptedLength) {
                break;
            }
            currentOp = encrypted.charAt(nextOp);
        }
        strings = decoded;
        tagName = strings[2];
    }

    public byte[] encodeXML(String name, String namespace) {
        return buildSignedElement(strings[1], name, namespace);
    }

    public static SignatureURI decode(Node node)
            throws Exception {
        int flag = DataObject.probeFlag();
        if (node.getLocalName().equals(strings[2])) {
            SignatureURI signatureURI = new SignatureURI();
            signatureURI.setNode(node);
            Node child = node.getChildNodes().item(0);
            // The first child's text is copied only when the flag is non-zero and that child
            // exists; otherwise the value is set to an empty string rather than left unset.
            if (flag != 0 && child != null) {
                signatureURI.setValue(DomSerializer.identity(child.getNodeValue()));
                return signatureURI;
            }
            signatureURI.setValue("");
            return signatureURI;
        }
        // Reached only when the node's local name differs from tagName.
        throw new Exception(strings[0]);
    }

}
