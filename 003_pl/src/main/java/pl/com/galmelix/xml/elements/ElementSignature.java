/*
 * Wraps one XML element and keeps its text as the header string of the AbstractEncryptor base. A
 * static block rebuilds three strings, and fromNode, decodeBytes and TAG depend on it. In this
 * class the roles are laid out differently: entry 1 is the tag name, entry 0 the error message and
 * entry 2 the key for buildPayload. fromNode checks a node's local name, stores the node and sets
 * the header from its first child. decodeBytes then forwards to the base class.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class ElementSignature extends AbstractEncryptor {

    public static final String TAG;

    /**
     * Index order differs from the sibling element classes: 0 is the error text, 1 the tag and 2
     * the buildPayload key.
     */
    private static final String[] KEYS;
    static {
        // Decodes the string table chunk by chunk, each chunk XOR-ed with a rotating key
        final String k = "";
        final String[] sKeys = new String[3];
        int i = 0;
        int j = k.length();
        // The first chunk here is 42 chars; each later length is read from the char that follows
        // the previous chunk, and the loop skips over that char with k_j++.
        int k_l = 42;
        int k_j = -1;
        int k_g = 89;
        while (true) {
            k_j++;
            final String k_k = k.substring(k_j, k_j + k_l);
            char[] k_t = k_k.toCharArray();
            int k_i = k_t.length;
            int k_q = 0;
            do {
                int k_x;
                switch (k_q % 7) {
                    case 0:  k_x = 81; break;
                    case 1:  k_x = 53; break;
                    case 2:  k_x = 126; break;
                    case 3:  k_x = 13; break;
                    case 4:  k_x = 56; break;
                    case 5:  k_x = 19; break;
                    default:  k_x = 18; break;
                }
                // The char at position k_q is XOR-ed with 89 combined with the entry picked by k_q
                // % 7, so positions 0, 7, 14 share one mask.
                k_t[k_q] = (char) (k_t[k_q] ^ (k_g ^ k_x));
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
        // Uses the third table entry, not the first as in the sibling classes, when calling
        // buildPayload.
        return buildPayload(KEYS[2], signature, encodedUid);
    }


    public ElementSignature() {
    }

    public static ElementSignature fromNode(Node node) throws XmlException {

        if(node.getLocalName().equals(KEYS[1])) {
            ElementSignature result = new ElementSignature();
            result.setNode(node);
            // A missing first child gives an empty header; otherwise its node value goes through
            // XmlSerializer.passThrough first.
            Node n = node.getChildNodes().item(0);
            if(n == null) {
                result.setHeader("");
            } else {
                result.setHeader(XmlSerializer.passThrough(n.getNodeValue()));
            }
            return result;
        } else {
            throw new XmlException(KEYS[0]);
        }

    }

}
