/*
 * Parses and encodes a transaction response, the counterpart of the request class, with the same
 * key info or signature choice. fromNode reads a DOM node into an instance, and encode passes this
 * class's root name to the inherited buildSignedData. Its five-entry string table, filled at class
 * load, orders names differently from the request's table, so indices are not interchangeable.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class TransactionResponse extends AbstractRequest
{
    public static final String namespace;
    /**
     * Slots are used as follows: 0 is the key info local name, 1 is the missing-children error
     * message, 2 is the signature local name, 3 is the root element name, and 4 is the namespace.
     */
    private final static String[] strings;

    // decodes the string constants of this class
    static {
        String[] string = new String[5];
        int count = 0;
        String encoded = "";
        int strLen = "".length();
        int partLen = 3;
        int strNext = -1;
        int key = 103;
        boolean secondPart = false;
        // Segments are XORed with the key combined with a seven-step cycling mask. Each next
        // segment's length is the character following the current one. A second pass with a new
        // starting length and key runs once, and its end breaks the loop.
        while (true) {
            strNext++;
            char[] encrypted = encoded.substring(strNext, strNext + partLen).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 127;  break;
                    case 1: mask = 84;  break;
                    case 2: mask = 36;  break;
                    case 3: mask = 125;  break;
                    case 4: mask = 26;  break;
                    case 5: mask = 123;  break;
                    default: mask = 81; break;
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
            partLen = 13;
            strNext = -1;
            key = 120;
            secondPart = true;
        }
        strings = string;
        namespace = strings[4];
    }

    public byte[] encode(String rootPrefix, String nsUri) {
        final String rootName = strings[3];
        return buildSignedData(rootName, rootPrefix, nsUri);
    }

    /**
     * Text and other nodes without a local name are skipped. Key info is tested before signature
     * for each child, and the first hit stops the loop. Only an empty child list raises
     * XmlException. Whitespace-only children still count as children, so such a node yields a
     * result with neither field set.
     */
    public static TransactionResponse fromNode(Node node) throws XmlException
    {
        TransactionResponse result = new TransactionResponse();
        result.setNode(node);

        NodeList children = node.getChildNodes();

        // stops at the first key info or signature child
        for (int i = 0; i < children.getLength(); i++)
        {
            String childName = children.item(i).getLocalName();
            if (childName == null) {
                continue;
            }
            boolean isKeyInfo = childName.equals(strings[0]);
            if (isKeyInfo)
            {
                ElementUri keyInfo = ElementUri.fromNode(children.item(i));
                result.setKeyInfo(keyInfo);
                break;
            } else
            {
                boolean isSignature = children.item(i).getLocalName().equals(strings[2]);
                if (isSignature)
                {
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
