/*
 * Holds a URI string as the element's key name, read from a DOM node whose local name matches the
 * TAG entry of a string table built at class load. getUri parses the stored key name on each call,
 * and getAddress builds a string from that URI's scheme, authority and path. encode passes a table
 * entry to the inherited encryptBytes. Both parse and getAddress read a flag from Checks that
 * changes what they return.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class UriElement extends AbstractXmlEngine {
    public static final String TAG;
    private static final String[] strings;

    // decodes the string table from two length-prefixed blobs
    static {
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\f';
        int pos = -1;
        int key = 99;
        boolean lastBlob = false;
        // Two blobs are decoded in turn into the six-slot array; when the first runs out, the loop
        // resets pos, the first part length and the key, sets lastBlob, and decodes the second.
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // Each char is XORed with key XOR a mask chosen by n % 7; for n = 3 with key 99
                // the factor is 99 ^ 115 = 16.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            // Running out of the second blob ends the loop; running out of the first falls through
            // to load the second with key 104.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = ')';
            pos = -1;
            key = 104;
            lastBlob = true;
        }
        strings = decoded;
        TAG = strings[0];
    }

    public byte[] encode(String attr, String value) {
        return encryptBytes(strings[3], attr, value);
    }

    public URI getUri() throws URISyntaxException {
        return new URI(getKeyName());
    }

    public String getAddress() throws URISyntaxException {
        String address = "";
        boolean flag = Checks.altFlag();
        URI uri = getUri();
        String scheme = uri.getScheme();
        // With the flag set only the scheme is returned, which is null when the URI has none.
        if (flag) {
            return scheme;
        }
        // The scheme and authority are prepended only when the scheme matches one of two table
        // entries, ignoring case, joined by the separator from a third entry; otherwise the result
        // starts from an empty string.
        if (scheme != null
                && (uri.getScheme().equalsIgnoreCase(strings[1])
                        || uri.getScheme().equalsIgnoreCase(strings[5])))
            address = uri.getScheme() + strings[2] + uri.getAuthority();
        // The key name is parsed again here by a second getUri call.
        address += getUri().getPath();
        if (address.startsWith(""))
            address = address.substring(1, address.length());
        return address;
    }

    public static UriElement parse(Node item) throws XmlException {
        boolean flag = Checks.altFlag();
        if (item.getLocalName().equals(strings[0])) {
            UriElement event = new UriElement();
            event.setNode(item);
            Node key = item.getChildNodes().item(0);
            // The flag acts opposite to TextElement's: the key name is copied only when it is
            // false and the node has a first child.
            if (!flag && key != null) {
                event.setKeyName(XmlSerializer.passThrough(key.getNodeValue()));
                return event;
            }
            event.setKeyName("");
            return event;
        }
        // A node with any other local name raises XmlException carrying another table entry as its
        // message.
        throw new XmlException(strings[4]);
    }
}
