/*
 * Wraps an XML element whose text is stored in the header of the AbstractEncryptor base. The
 * header can also be given directly through the String constructor. A static block rebuilds three
 * strings before use: the buildPayload key, the tag name and the error message. fromNode accepts
 * only nodes with the matching local name and copies their first child's text into the header.
 * decodeBytes forwards to buildPayload with the key entry and its two arguments.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class ElementValue extends AbstractEncryptor {

    public static final String TAG;

    /**
     * Index 0 is passed to buildPayload, index 1 becomes TAG and index 2 is the message for a
     * wrong node.
     */
    private static final String[] KEYS;
    static {
        // Decodes the string table chunk by chunk, each chunk XOR-ed with a rotating key
        final String k = "";
        final String[] sKeys = new String[3];
        int i = 0;
        int j = k.length();
        // The first chunk is 7 chars. After each chunk, the next char gives the length of the
        // following chunk, and the k_j++ at the loop top skips past it.
        int k_l = 7;
        int k_j = -1;
        int flags = 5;
        while (true) {
            k_j++;
            final String k_k = k.substring(k_j, k_j + k_l);
            char[] k_t = k_k.toCharArray();
            int k_i = k_t.length;
            int k_q = 0;
            do {
                int k_x;
                switch (k_q % 7) {
                    case 0:  k_x = 94; break;
                    case 1:  k_x = 57; break;
                    case 2:  k_x = 2; break;
                    case 3:  k_x = 116; break;
                    case 4:  k_x = 47; break;
                    case 5:  k_x = 1; break;
                    default:  k_x = 84; break;
                }
                // Here the base key is held in flags (5) and XOR-ed with the position value from
                // k_q % 7 to form each char's mask.
                k_t[k_q] = (char) (k_t[k_q] ^ (flags ^ k_x));
                k_q++;
            } while (k_q < k_i);
            String mVal = new String(k_t).intern();
            sKeys[i++] = mVal;
            k_j += k_l;
            if(k_j < j) {
                k_l = k.charAt(k_j);
            } else {
                break;
            }
        }
        KEYS = sKeys;

        TAG = KEYS[1];
    }

    public byte[] decodeBytes(String signature, String encodedUid) {
        // Forwards the first table entry and both arguments to buildPayload in the base class.
        return buildPayload(KEYS[0], signature, encodedUid);
    }


    public ElementValue(String val) {
        // Writes the inherited header field directly instead of going through setHeader, and no
        // node is attached.
        this.header = val;
    }

    public ElementValue() {
    }

    public static ElementValue fromNode(Node node) throws XmlException {
        if(node.getLocalName().equals(KEYS[1])) {
            ElementValue result = new ElementValue();
            result.setNode(node);
            // With no child the header is empty. Otherwise the first child's value, passed through
            // XmlSerializer.passThrough, becomes the header.
            Node n = node.getChildNodes().item(0);
            if(n == null) {
                result.setHeader("");
            } else {
                result.setHeader(XmlSerializer.passThrough(n.getNodeValue()));
            }
            return result;
        } else {
            throw new XmlException(KEYS[2]);
        }
    }

}
