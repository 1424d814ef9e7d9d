/*
 * Wraps an XML element whose header holds a location. It can turn that location into a
 * java.net.URI or a normalised string. A static block builds seven strings in two passes over two
 * sources, each pass with its own base key. These strings give the tag, the error text, the
 * buildPayload key, a path pattern, two scheme names and a separator. fromNode fills the header
 * from a DOM node. toUri reads the header, and toUriString builds on toUri.
 */
package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class ElementUri extends AbstractEncryptor {

    public static final String TAG;

    /**
     * Index 5 is the tag and index 6 the error text. Index 1 goes to buildPayload and index 4 is
     * the regular expression for plain file paths. Indexes 0 and 3 are the scheme names that keep
     * an authority, and index 2 goes between scheme and authority.
     */
    private static final String[] KEYS;
    static {
        // Decodes the string table chunk by chunk, each chunk XOR-ed with a rotating key;
        // the table comes in two parts with different sources and base keys
        String k = "";
        final String[] sKeys = new String[7];
        int i = 0;
        int j = k.length();
        int k_l = 4;
        int k_j = -1;
        int k_g = 21;
        // When the first source runs out, the second pass starts with a new source, a first length
        // of 3 and a base key of 93. Its entries follow the first pass's entries because i is not
        // reset.
        boolean secondPart = false;
        while (true) {
            k_j++;
            final String k_k = k.substring(k_j, k_j + k_l);
            char[] k_t = k_k.toCharArray();
            int k_i = k_t.length;
            int k_q = 0;
            do {
                int k_x;
                switch (k_q % 7) {
                    case 0:  k_x = 63; break;
                    case 1:  k_x = 16; break;
                    case 2:  k_x = 31; break;
                    case 3:  k_x = 49; break;
                    case 4:  k_x = 105; break;
                    case 5:  k_x = 102; break;
                    default:  k_x = 87; break;
                }
                // The mask is k_g XOR the value chosen by k_q % 7, so it repeats every seven chars
                // and changes when the second pass changes k_g.
                k_t[k_q] = (char) (k_t[k_q] ^ (k_g ^ k_x));
                k_q++;
            } while (k_q < k_i);

            String mVal = new String(k_t).intern();
            sKeys[i++] = mVal;
            k_j += k_l;
            if(k_j < j) {
                k_l = k.charAt(k_j);
            } else if (!secondPart) {
                k = "";
                j = k.length();
                k_l = 3;
                k_j = -1;
                k_g = 93;
                secondPart = true;
            } else {
                break;
            }
        }
        KEYS = sKeys;

        TAG = KEYS[5];
    }

    public byte[] decodeBytes(String signature, String encodedUid) {
        return buildPayload(KEYS[1], signature, encodedUid);
    }


    /**
     * @return content URI
     */
    public URI toUri() throws URISyntaxException {
        String header = getHeader();
        // A header that matches the path pattern is treated as a local file and converted with
        // File.toURI. Any other header must parse as a URI or URISyntaxException is thrown.
        if(header.matches(KEYS[4]))  {
            return new File(header).toURI();
        } else {
            return new URI(header);
        }
    }

    /**
     * @return content URI as a String
     */
    public String toUriString() throws URISyntaxException {
        String result = "";
        URI content = toUri();
        // The scheme is null for a relative URI, and then only the path is used.
        String scheme = content.getScheme();
        if(scheme != null) {
            if (scheme.equalsIgnoreCase(KEYS[0]) || content.getScheme().equalsIgnoreCase(KEYS[3])) {
                // Only the two listed schemes, compared ignoring case, get the scheme, separator
                // and authority put before the path. Other schemes are dropped and only the path
                // is kept.
                result = content.getScheme() + KEYS[2] + content.getAuthority();
            }
        }
        // toUri is parsed again here, so a header that failed above would also fail here.
        result = result + toUri().getPath();

        return result.startsWith("") ? result.substring(1, result.length()) : result;
    }

    public static ElementUri fromNode(Node node) throws XmlException {
        // The node's local name must equal TAG (index 5), or the index 6 message is thrown as an
        // XmlException.
        if(node.getLocalName().equals(KEYS[5])) {
            ElementUri result = new ElementUri();
            result.setNode(node);
            Node n = node.getChildNodes().item(0);
            if(n == null) {
                result.setHeader("");
            } else {
                result.setHeader(XmlSerializer.passThrough(n.getNodeValue()));
            }
            return result;
        } else {
            throw new XmlException(KEYS[6]);
        }
    }

}
