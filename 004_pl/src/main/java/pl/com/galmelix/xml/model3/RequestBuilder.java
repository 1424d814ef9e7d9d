/*
 * Models a request element that carries an optional URI header and two child elements. parse reads
 * the header attribute, turning it into a URI, and collects DigestMethod and XmlTextElement
 * children from the node. sign writes the element back through an XmlWriter: an indented start,
 * the header attribute, the rendered children, and a closing tag. All element and attribute names
 * come from a table that the static initializer decodes, and headerName publishes its first entry.
 * With a null BaseElement.getStringCache(), sign writes only the start and parse reads at most one
 * child.
 */
package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Flags;
import pl.com.galmelix.xml.document.XmlTextElement;

public class RequestBuilder extends Flags {

    static public final String headerName;

    @Override
    public byte[] sign(String salt, String method, String nonce) {
        String[] cache = BaseElement.getStringCache();
        // The writer is bound to method and nonce, and its getOutput result is what sign returns.
        XmlWriter xmlWriter = new XmlWriter(method, nonce);

        xmlWriter.writeIndented(salt + strings[6]);
        if (cache != null) {
            // header is an inherited field set by parse. It stays unwritten when the source
            // element had no header attribute.
            if (header != null) {
                xmlWriter.writeAttribute(strings[5], header.toASCIIString());
            }
            xmlWriter.writeBlankLine(true);

            // method + "" turns a null method into the text "null" instead of passing null to
            // render and build. The digest is written before the text element, and that order sets
            // their order in the output.
            xmlWriter.writeRawBytes(digestMethod.render(strings[2], method + "", nonce));

            xmlWriter.writeRawBytes(textElement.build(strings[3], method + "", nonce));

            xmlWriter.writeOpenTag(salt + strings[0]);
        }
        return xmlWriter.getOutput();
    }

    public static RequestBuilder parse(Node node, int index) throws XmlException {
        String[] cache = BaseElement.getStringCache();
        try {
            RequestBuilder result = new RequestBuilder();
            result.setNode(node);
            result.setIndex(index);
            NamedNodeMap attrs = node.getAttributes();
            // The attribute is looked up once here and again inside the guard. Both lookups use
            // strings[4], so they return the same node.
            Node item = attrs.getNamedItem(strings[4]);
            Node parent = item;
            if (cache != null) {
                if (item != null) {
                    // A value that is not a valid URI throws URISyntaxException. The catch below
                    // rewraps it as XmlException, keeping its message and cause.
                    result.setHeader(new URI(attrs.getNamedItem(strings[4]).getNodeValue()));
                }
                parent = node;
            }
            NodeList elements = parent.getChildNodes();
            for (int i = 0;  i < elements.getLength(); i++) {
                String localName = elements.item(i).getLocalName();
                if (cache != null && localName == null) {
                    continue;
                }
                // Children named strings[1] become DigestMethod children. The flag is then
                // re-tested against strings[7] for text elements, so a single child is tested
                // against both names.
                boolean matches = localName.equals(strings[1]);
                if (cache != null) {
                    if (matches) {
                        DigestMethod digestMethod = DigestMethod.parse(elements.item(i));
                        result.setChildren(digestMethod);
                    }
                    matches = elements.item(i).getLocalName().equals(strings[7]);
                }
                if (matches) {
                    XmlTextElement element = XmlTextElement.parse(elements.item(i));
                    result.setChildren(element);
                }
                if (cache == null) {
                    break;
                }
            }

            return result;
        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    private static String[] $initstrings () {
        String[] buffer = new String[8];
        // Both calls start with a chunk length of 13. They use keys 12 and 102, and the second
        // continues at the slot count returned by the first, filling eight slots in total.
        int count = decodeAll("", '\r', 12, buffer, 0);
        decodeAll("", '\r', 102, buffer, count);
        return buffer;
    }

    // The data holds masked chunks; after each chunk one character gives the length of the next one.
    private static int decodeAll(String data, int chunkLength, int key, String[] buffer, int count) {
        // Each chunk is followed by one character giving the next chunk's length, and the loop's
        // first increment steps past it. Decoding stops once the position reaches the end of the
        // data.
        int position = -1;
        while (true) {
            position++;
            buffer[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    private static String decode(String chunk, int key) {
        // With key 12 and i % 7 = 0, the mask is 69, so the character is XORed with 12 ^ 69 = 73.
        // Interning makes equal names share one instance.
        char[] cb = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 52;
                    break;
            }
            cb[i] = (char) (cb[i] ^ (key ^ mask));
            i++;
        } while (i < cb.length);
        return new String(cb).intern();
    }

    /**
     * The static block runs when the class is initialized, so strings and headerName are set
     * before parse or sign can run.
     */
    static private final String[] strings;
    static {
        strings = $initstrings();
        headerName = strings[0];
    }

}
