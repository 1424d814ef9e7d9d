/*
 * Holds one signature element whose text content becomes its identifier. Serialization delegates
 * to SignatureBase.signBytes with a tag name appended to a prefix, and parseElement rebuilds the
 * element from a DOM node after checking its local name.
 */
package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Signature element carrying a single text value.
 */
public class SignedElement extends SignatureBase {

    /**
     * Filled once at class load: index 2 is the tag name, index 1 is the name used with the
     * default prefix, and index 0 is the parse error message.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int size = 0;
        String in = "";
        int len = in.length();
        char j = '(';
        int i = -1;

        // Each pass reads a chunk whose length comes from the character before it. It XORs each
        // character with 14 combined with a mask that cycles through seven values, then stores the
        // interned result, ending once the offset passes the input's end.
        while (true) {
            i++;
            char[] chars = in.substring(i, i + j).toCharArray();
            int f = 0;
            do {
                int mask;
                switch (f % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[f] = (char) (chars[f] ^ (14 ^ mask));
                f++;
            } while (f < chars.length);

            decoded[size++] = new String(chars).intern();
            if ((i += j) < len) {
                j = in.charAt(i);
            } else {
                break;
            }
        }
        strings = decoded;
        // Java allows this assignment before the declaration for a blank static final, provided
        // the field is not read first.
        TAG_NAME = strings[2];
    }

    public static final String TAG_NAME;

    /**
     * Serializes the element using the default prefix.
     */
    public byte[] signWithDefaultPrefix(String namespace, String prefix) {
        return super.signBytes(Base.getPrefix() + strings[1], namespace, prefix);
    }

    @Override
    public byte[] signBytes(String prefix, String namespace, String nspref) {
        return super.signBytes(prefix + strings[2], namespace, nspref);
    }

    public static SignedElement parseElement(Node node) throws XmlException {
        boolean noserialize = isProduction();

        if (node.getLocalName().equals(strings[2])) {
            String interior = "";
            SignedElement signedElement = new SignedElement();
            signedElement.setNode(node);
            Node first = node.getChildNodes().item(0);

            // SignatureBase's initializer has already enabled test mode, so unless it was changed
            // later the text is copied here. In production the element comes back without an
            // identifier.
            if (noserialize) {
                return signedElement;
            }

            // A childless element gets an empty identifier rather than null.
            if (first == null) {
                interior = "";
            } else {
                String nodeValue = first.getNodeValue();
                interior = XmlSerializer.passThrough(nodeValue);
            }

            signedElement.setIdentifier(interior);
            return signedElement;
        }

        throw new XmlException(strings[0]);
    }


}
