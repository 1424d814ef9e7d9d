/*
 * Models an XML element whose text header holds a URI, as a BaseCipher. A static block decodes a
 * six-entry string table from two encoded sources. fromNode checks a DOM node against that table
 * and copies its first child's value into the header. toUri parses the header, and resolvePath
 * builds a path string from the parsed URI, prefixing scheme and authority for two recognised
 * schemes.
 */
package pl.com.galmelix.xml.crypto;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class UriNode extends BaseCipher {
    public static final String elementName;

    private static final String[] strings7;

    static {
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int length = source.length();
        int chunk = 5;
        int key = 14;
        int pos = -1;
        // Once the first source is used up, the loop switches to a second source with first-chunk
        // length 41 and key 49; this flag stops the loop after that second pass, and both passes
        // append to the same array.
        boolean second = false;
        // two encoded sources, each a run of length-prefixed XOR-masked chunks
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 0x68;
                        break;
                    case 1:
                        mask = 0x59;
                        break;
                    case 2:
                        mask = 0x67;
                        break;
                    case 3:
                        mask = 0x5a;
                        break;
                    case 4:
                        mask = 0x38;
                        break;
                    case 5:
                        mask = 0x78;
                        break;
                    default:
                        mask = 0x5f;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = source.charAt(pos);
                continue;
            }
            if (second) {
                break;
            }
            second = true;
            source = "";
            length = source.length();
            chunk = 41;
            key = 49;
            pos = -1;
        }
        strings7 = decoded;
        elementName = strings7[1];
    }

    public byte[] toBytes(String name, String header) {
        // Encoding passes table entry 2 to encodeWith as the element name.
        return encodeWith(strings7[2], name, header);
    }

    public URI toUri() throws URISyntaxException {
        // Throws URISyntaxException when the header does not parse; resolvePath calls this twice,
        // so the header is parsed again each time.
        return new URI(getHeader());
    }

    public String resolvePath() throws URISyntaxException {
        String res;
        res = "";
        int flag = RuntimeFlags.primaryFlag();
        URI uri = toUri();
        String scheme = uri.getScheme();
        // a non-zero flag yields the bare scheme
        if (flag != 0)
            return scheme;

        // When the scheme equals entry 3 or entry 0, ignoring case, the result starts with the
        // scheme, the separator in entry 5 and the authority; other schemes contribute only the
        // path.
        if (scheme != null && (uri.getScheme().equalsIgnoreCase(strings7[3])
                || uri.getScheme().equalsIgnoreCase(strings7[0])))
            res = uri.getScheme() + strings7[5] + uri.getAuthority();

        res += toUri().getPath();

        if (res.startsWith(""))
            res = res.substring(1, res.length());

        return res;
    }

    public static UriNode fromNode(Node n) throws XmlException {
        int flag = RuntimeFlags.primaryFlag();
        if (n.getLocalName().equals(strings7[1])) {
            UriNode vn = new UriNode();
            vn.setNode(n);
            Node hNode;
            // The header is filled from the first child only when one exists and the primary flag
            // is zero; otherwise it is empty.
            if ((hNode = n.getChildNodes().item(0)) != null && flag == 0)
                vn.setHeader(DomSerializer.identity(hNode.getNodeValue()));
            else
                vn.setHeader("");
            return vn;
        } else
            throw new XmlException(strings7[4]);
    }
}
