/*
 * Parses and encodes a transaction request whose body carries a key info or a signature child.
 * fromNode builds an instance from a DOM node, and encode writes it back through the inherited
 * buildSignedData. Element names, the error message and the public namespace come from a
 * five-entry table filled once at class load.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class TransactionRequest extends AbstractRequest
{
    public static final String namespace;
    /**
     * Slots are used as follows: 0 is the root element name, 1 is the missing-children error
     * message, 2 and 3 are the key info and signature local names, and 4 is the namespace.
     */
    private final static String[] strings;

    // decodes the string constants of this class
    static {
        String[] string = new String[5];
        int count = 0;
        String encoded = "";
        int strLen = "".length();
        int partLen = 21;
        int strNext = -1;
        int key = 21;
        boolean secondPart = false;
        // Each segment is XORed character by character with the key combined with a mask that
        // cycles every seven positions. The length of the next segment is read from the character
        // right after the current one. After the first pass, the loop runs once more with a new
        // starting length and key, then stops.
        while (true) {
            strNext++;
            char[] encrypted = encoded.substring(strNext, strNext + partLen).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 21;  break;
                    case 1: mask = 41;  break;
                    case 2: mask = 41;  break;
                    case 3: mask = 115;  break;
                    case 4: mask = 119;  break;
                    case 5: mask = 114;  break;
                    default: mask = 29; break;
                }
                encrypted[k] = (char)(encrypted[k] ^ (key ^ mask));
                k++;
            } while (k < encrypted.length);
            final String value = new String(encrypted).intern();
            string[count++] = value;
            if ((strNext += partLen) < strLen) {
                partLen = encoded.charAt(strNext);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            strLen = "".length();
            partLen = 12;
            strNext = -1;
            key = 11;
            secondPart = true;
        }
        strings = string;
        namespace = strings[4];
    }

    public byte[] encode(String rootPrefix, String nsUri) {
        final String rootName = strings[0];
        return buildSignedData(rootName, rootPrefix, nsUri);
    }

    /**
     * Children without a local name, such as text nodes, are skipped. For each remaining child,
     * key info is checked before signature, and the first match ends the scan. XmlException is
     * raised only when the node has no child nodes at all. If children exist but none matches, the
     * result has neither field set.
     */
    public static TransactionRequest fromNode(Node node) throws XmlException {

        TransactionRequest result = new TransactionRequest();
        result.setNode(node);

        NodeList children = node.getChildNodes();

        // stops at the first key info or signature child
        for (int i = 0; i < children.getLength(); i++) {
            String childName = children.item(i).getLocalName();
            if (childName == null) {
                continue;
            }
            boolean isKeyInfo = childName.equals(strings[2]);
            if (isKeyInfo) {
                ElementUri keyInfo = ElementUri.fromNode(children.item(i));
                result.setKeyInfo(keyInfo);
                break;
            } else
            {
                boolean isSignature = children.item(i).getLocalName().equals(strings[3]);
                if (isSignature) {
                    AttachmentElement signature = AttachmentElement.fromNode(children.item(i));
                    result.setSignature(signature);
                    break;
                }
            }
        }
        if (0 == children.getLength()) {
            throw new XmlException(strings[1]);
        }

        return result;
    }
}
