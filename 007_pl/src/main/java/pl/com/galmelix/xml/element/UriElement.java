/*
 * Wraps an XML element whose text content is a URI string, kept as the inherited key name.
 * fromNode checks the local name against the static names table and stores the text. toUri parses
 * that text, and resolveUrl rebuilds a string from its scheme, authority and path. encode signs
 * with DEFAULT_ENCODING. The static block decodes two packed parts into six names, and
 * DEFAULT_ENCODING is taken from them at its end.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class UriElement extends BaseXmlProcessor {
    public static final String DEFAULT_ENCODING;

    public byte[] encode(String version, String recipient) {
        return buildSignature(DEFAULT_ENCODING, version, recipient);
    }

    /**
     * Parses the key name again on each call and throws URISyntaxException for malformed text;
     * resolveUrl calls it twice.
     */
    public URI toUri() throws URISyntaxException {
        return new URI(getKeyName());
    }

    /**
     * Writes scheme, names[0] and authority only when the scheme equals names[5] or names[2],
     * ignoring case; any other scheme contributes nothing but the path.
     */
    public String resolveUrl()
            throws URISyntaxException {
        String uri = "";
        URI u = toUri();

        // getScheme returns null for a relative URI, so this guard keeps equalsIgnoreCase from
        // being called on null.
        if (u.getScheme() != null) {
            if (u.getScheme().equalsIgnoreCase(names[5]) || u.getScheme().equalsIgnoreCase(names[2]))
                uri = uri + u.getScheme() + names[0] + u.getAuthority();
        }
        uri = uri + toUri().getPath();

        if (uri.startsWith("")) {
            uri = uri.substring(1, uri.length());
        }
        return uri;
    }

    /**
     * Accepts only a node whose local name equals names[1]; other nodes raise XmlException with
     * names[3].
     */
    public static UriElement fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[1])) {
            UriElement uriElement = new UriElement();
            uriElement.setNode(node);

            // Reads only the first child; with no child the key name becomes "" rather than null.
            Node value = node.getChildNodes().item(0);
            if (value != null) {
                uriElement.setKeyName(XmlSerializer.passThrough(value.getNodeValue()));
            } else {
                uriElement.setKeyName("");
            }

            return uriElement;
        }
        throw new XmlException(names[3]);
    }


    /**
     * Six entries built by the static block; indexes 0 to 5 are used by resolveUrl, fromNode and
     * DEFAULT_ENCODING.
     */
    private static final String[] names;

    static {
        // The table is packed in two strings of length-prefixed chunks, each part with its own key.
        String[] dna = new String[6];
        int position = 0;
        String key = "";
        int count = key.length();
        int chunkSize = 3;
        int recodeCycle = 38;
        boolean lastPart = false;
        // The loop decodes one chunk per pass. The first chunk uses size 3, and each later size is
        // the char just after the previous chunk.
        int startChar = -1;
        while (true) {
            startChar++;
            char[] code = key.substring(startChar, startChar + chunkSize).toCharArray();

            int recodeIndex = code.length;
            int index = 0;
            do {
                switch (index % 7) {
                    case 0:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 51));
                        break;
                    case 1:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 119));
                        break;
                    case 2:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 35));
                        break;
                    case 3:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 51));
                        break;
                    case 4:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 32));
                        break;
                    case 5:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 49));
                        break;
                    default:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 10));
                }
                index++;
            } while (index < recodeIndex);

            // position carries on across both parts, so chunks of the second part fill the slots
            // after those of the first.
            dna[(position++)] = new String(code).intern();

            startChar += chunkSize;
            // When the first part's key runs out, the loop switches to a second key with chunk
            // size 12 and cycle 88 and sets lastPart. The next time a key runs out, the loop ends.
            if (startChar < count) {
                chunkSize = key.charAt(startChar);
            } else if (lastPart) {
                break;
            } else {
                key = "";
                count = key.length();
                chunkSize = 12;
                recodeCycle = 88;
                lastPart = true;
                startChar = -1;
            }
        }
        names = dna;
        // Must come after names is assigned, because it reads slot 4 of the finished table.
        DEFAULT_ENCODING = names[4];
    }
}
