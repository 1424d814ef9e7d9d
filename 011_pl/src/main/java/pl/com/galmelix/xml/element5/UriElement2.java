/*
 * Parses one signable XML element from a DOM node and serializes it through the inherited
 * four-argument serialize, with all names drawn from a string table decoded in the static
 * initializer. parse records the node and index, may set a URI from an attribute, and routes
 * matching children to DigestMethod.parse for key info and XmlElementSealer.parseElement for
 * properties. The BaseElement.getPrefix() value decides whether the element's own children or an
 * attribute node's children are scanned, and how many of them.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.SignableElement;
import pl.com.galmelix.xml.signature.XmlElementSealer;

public class UriElement2 extends  SignableElement {
    public static final String name;
    private static final String[] strings;

    public UriElement2() {
        super();
    }

    @Override
    public byte[] serialize(String atag, String indentChar, String lineSeparator) {
        // Supplies table entry 2 as the tag name; the writing itself happens in the inherited
        // overload.
        return serialize(atag, strings[2], indentChar, lineSeparator);
    }

    /**
     * parses a UriElement2 from the DOM tree rooted by "node". The caller is
     * responsible that the node really contains a UriElement2 element.
     *
     * @param node   the DOM tree root node in which a UriElement2 is encoded
     * @param sindex the element index
     * @return a UriElement2 initialized with fields parsed from "node"
     */
    public static UriElement2 parse(Node node, int sindex) throws XmlException, DOMException, URISyntaxException {
        UriElement2 element = new UriElement2();
        element.setNode(node);
        element.setIndex(sindex);

        String prefix = BaseElement.getPrefix();

        NamedNodeMap attributes = node.getAttributes();
        // Presence is tested on the attribute named by entry 4, while the URI value is read from
        // the attribute named by entry 0. URISyntaxException and DOMException are not wrapped here
        // but reach the caller directly.
        Node n = attributes.getNamedItem(strings[4]);
        Node root;
        // with a prefix set, the children are read from the attribute node itself
        if (prefix != null) {
            root = n;
        } else {
            if (n != null) {
                element.setUri(new URI(attributes.getNamedItem(strings[0]).getNodeValue()));
            }
            root = node;
        }
        NodeList children = root.getChildNodes();
        // Without a prefix, nameless children such as text nodes are skipped, entry 1 children go
        // to setKeyInfo and entry 5 children to setProperties, each match calling the setter
        // again. With a prefix only the first child is examined, parsed as properties when its
        // name equals entry 1.
        for (int index = 0; index < children.getLength(); index++) {
            String localName = children.item(index).getLocalName();
            if (prefix == null) {
                if (localName == null) {
                    continue;
                }
                localName = children.item(index).getLocalName();
            }
            boolean matches = localName.equals(strings[1]);
            if (prefix == null) {
                if (matches) {
                    element.setKeyInfo(DigestMethod.parse(children.item(index)));
                }
                matches = children.item(index).getLocalName().equals(strings[5]);
            }
            if (matches) {
                element.setProperties(XmlElementSealer.parseElement(children.item(index)));
            }
            if (prefix != null) {
                break;
            }
        }
        return element;
    }


    static {
        // decodes the string table of this class
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int size = "".length();
        // Two parts are processed: a first chunk of 3 characters with key 116, then, after the
        // switch below, a first chunk of 3 with key 5; within a part each chunk's length is stored
        // in the character just before it.
        int chunkLength = 3;
        int index = -1;
        int key = 116;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // The mask depends only on position % 7, so positions 0, 7 and 14 all use 39.
                switch (position % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 59;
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
            lastPart = true;
            encoded = "";
            size = "".length();
            chunkLength = 3;
            index = -1;
            key = 5;
        }
        strings = decoded;
        // name is entry 3, while serialize passes entry 2 as the tag.
        name = strings[3];
    }
}
