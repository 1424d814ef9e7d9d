/*
 * Reads and writes one signable XML element whose names come from a string table built once by the
 * static initializer. parse records the DOM node and index, may take a URI from an attribute, and
 * hands matching children to DigestMethod.parse for key info and XmlElementSealer.parseElement for
 * properties. serialize writes the start text, the optional URI attribute, a blank line, the key
 * info and sealed properties, then a tag ending in the element name. Both methods branch on the
 * shared BaseElement.getPrefix() value, and with a prefix set each does much less.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.SignableElement;
import pl.com.galmelix.xml.signature.XmlElementSealer;

public class RequestElement
        extends  SignableElement {

    /**
     * Set at the end of the static initializer to table entry 4, the same text serialize appends
     * to atag for its final tag.
     */
    public static final String name;
    private static final String[] strings;

    public RequestElement() {
        super();
    }

    @Override
    public byte[] serialize(String atag, String indentChar, String lineSeparator) {
        XmlWriter writer = new XmlWriter(indentChar, lineSeparator);
        String prefix = BaseElement.getPrefix();

        writer.writeIndented(atag + strings[0]);
        if (prefix == null) {
            if (uri != null)
                writer.writeAttribute(strings[3], uri.toASCIIString());
            writer.writeBlankLine(valid);
            writer.writeRawBytes(keyInfo.serialize(indentChar + "", lineSeparator));
            writer.writeRawBytes(properties.sealPart(indentChar + "", lineSeparator));
            writer.writeOpenTag(atag + strings[4]);
        }
        return writer.getOutput();
    }
    /**
     * parses a RequestElement from the DOM tree rooted by "node". The caller is
     * responsible that the node really contains a RequestElement element.
     *
     * @param node   the DOM tree root node in which a RequestElement is encoded
     * @param sindex the element index
     * @return a RequestElement initialized with fields parsed from "node"
     * @throws XmlException when parsing failed
     */
    public static RequestElement parse(Node node, int sindex) throws XmlException {
        String prefix = BaseElement.getPrefix();

        try {
            RequestElement element = new RequestElement();

            element.setNode(node);
            element.setIndex(sindex);

            NamedNodeMap attributes = node.getAttributes();
            // The attribute named by entry 7 has two roles. Without a prefix, its value, if
            // present, is parsed as the element's URI, and a malformed value raises
            // URISyntaxException, which the catch below rewraps as XmlException.
            Node n = attributes.getNamedItem(strings[7]);
            Node root;
            // with a prefix set, the children are read from the attribute node itself
            if (prefix != null) {
                root = n;
            } else {
                if (n != null) {
                    element.setUri(new URI(attributes.getNamedItem(strings[7])
                            .getNodeValue()));
                }
                root = node;
            }
            NodeList children = root.getChildNodes();
            // Without a prefix every child is examined: children with no local name, such as text
            // nodes, are skipped, a child named by entry 6 goes to setKeyInfo and one named by
            // entry 2 to setProperties, each further match calling the setter again. With a prefix
            // only the first child is looked at, and it is parsed as properties when its name
            // equals entry 6.
            for (int index = 0; index < children.getLength(); index++) {
                String localName = children.item(index).getLocalName();
                if (prefix == null) {
                    if (localName == null) {
                        continue;
                    }
                    localName = children.item(index).getLocalName();
                }
                boolean matches = localName.equals(strings[6]);
                if (prefix == null) {
                    if (matches) {
                        element.setKeyInfo(DigestMethod.parse(children.item(index)));
                    }
                    matches = children.item(index).getLocalName().equals(strings[2]);
                }
                if (matches) {
                    element.setProperties(XmlElementSealer.parseElement(children.item(index)));
                }
                if (prefix != null) {
                    break;
                }

            }
            return element;
        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }
    static {
        // decodes the string table of this class
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int size = ""
                .length();
        int chunkLength = 13;
        int index = -1;
        int key = 84;
        boolean lastPart = false;
        // Each pass reads a chunk starting one character after index. With chunkLength 13, index
        // goes from -1 to 0, the chunk covers characters 0 to 12, index then lands on 13, whose
        // char value becomes the next chunk length, and the next pass starts at 14.
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // Every character is XORed with key ^ mask, the mask cycling over seven values by
                // position, so position 9 uses case 2, like position 2.
                switch (position % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < size) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Reached once the first text is used up: the loop restarts a single time on a second
            // text with chunk length 12 and key 52, and breaks when that part ends.
            lastPart = true;
            encoded = "";
            size = "".length();
            chunkLength = 12;
            index = -1;
            key = 52;
        }
        strings = decoded;
        name = strings[4];
    }
}
