/*
 * Wraps the text of one DOM element as a string value, reads it back from a node in decode and
 * writes it out through the base class's signed-element builder in encodeXML. toURI and
 * toPathString both work from getValue(), so the value must be set first, for example by decode.
 * The name table built once in the static block supplies the element names, the exception text and
 * the pattern that picks file parsing or generic URI parsing.
 */
package pl.com.galmelix.xml.tasks;

import java.io.File;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class URI extends XmlElementBase {
    /**
     * Set in the static block to table entry 4, the same entry encodeXML passes as the element
     * name.
     */
    public static final String elementName;
    private static final String[] names;

    /**
     * The output bytes come entirely from buildSignedElement, given table entry 4 and the two
     * namespaces unchanged.
     */
    public byte[] encodeXML(String parentNamespace, String namespace) {
        return buildSignedElement(names[4],parentNamespace, namespace);
    }

    public java.net.URI toURI() throws URISyntaxException {
        String uriString = getValue();
        java.net.URI uri;
        // Text matching the pattern in entry 6 goes through File.toURI, which resolves relative
        // paths against the working directory and yields an absolute file-scheme URI. Any other
        // text is parsed as given, and bad syntax raises URISyntaxException.
        if (uriString.matches(names[6])) {
            File file = new File(uriString);
            uri = file.toURI();
        } else {
            uri = new java.net.URI(uriString);
        }
        return uri;
    }

    public String toPathString() throws URISyntaxException {
        String path = "";
        java.net.URI uri = toURI();
        // For a scheme equal, ignoring case, to entry 1 or entry 5, the prefix is the scheme, the
        // separator in entry 2 and the authority. Other schemes and URIs without a scheme
        // contribute only the path.
        if (uri.getScheme() != null
                && (uri.getScheme().equalsIgnoreCase(names[1]) || uri.getScheme().equalsIgnoreCase(names[5])))
            path = uri.getScheme() + names[2] + uri.getAuthority();
        // toURI runs a second time here, so the value is parsed twice rather than reusing uri.
        path = path + toURI().getPath();

        if (path.startsWith("")) {
            path = path.substring(1, path.length());
        }
        return path;
    }


    /**
     * Returns a URI only when the local name equals entry 0 and throws XmlException otherwise. The
     * value is the first child's node value after DomSerializer.identity, or "" when the element
     * has no children.
     */
    public static URI decode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[0])) {
            URI xmlElement = new URI();
            xmlElement.setNode(node);
            Node firstChild = node.getChildNodes().item(0);
            if (firstChild != null) {
                String value = firstChild.getNodeValue();
                value = DomSerializer.identity(value);
                xmlElement.setValue(value);
            } else {
                xmlElement.setValue("");
            }


            return xmlElement;
        }
        throw new XmlException(names[3]);
    }

    static {
        // Decodes the packed string tables; every chunk after the first is preceded by its length.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int position = -1;
        // Key 83 and the starting chunk length of 3 apply to the first table. The second table
        // switches to key 28 and chunk length 5, and its entries go on filling decoded after the
        // first table's entries.
        int key = 83;
        boolean secondPart = false;
        int[] mask = {69, 82, 119, 44, 29, 92, 24};
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with the key and with mask[index % 7], so the mask pattern
                // repeats every seven characters.
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The char right after each chunk holds the next chunk's length, and the
                // position++ at the top of the loop steps over it. For example, a first chunk of
                // length 3 covers positions 0 to 2, position becomes 3, the length is read at 3,
                // and the next chunk starts at 4.
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                // continue with the second packed table
                secondPart = true;
                packed = "";
                packedLength = packed.length();
                chunkLength = 5;
                position = -1;
                key = 28;
            } else {
                break;
            }
        }
        names = decoded;
        elementName = names[4];
    }
}
