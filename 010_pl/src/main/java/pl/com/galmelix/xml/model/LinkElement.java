package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement extends XmlNodeBase {
    public static final String elementName;
    private URI uri = null;
    private ItemList element = null;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[5];
        int count = decode(decoded, 0, "", '\f', 71);
        decode(decoded, count, "", '\u0003', 122);
        STRINGS = decoded;
        elementName = STRINGS[0];
    }

    public LinkElement() {
        super();
    }

    public ItemList getElement() {
        return element;
    }

    public void setElement(ItemList element) {
        this.element = element;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] serialize(String scopePrefix, String namespaceUri, String defaultElementName) {
        XmlWriter writer = new XmlWriter(namespaceUri, defaultElementName);
        XmlElement[] elements = Registry.getElements();
        writer.writeIndented(scopePrefix + STRINGS[4]);
        if (elements == null) {
            if (uri != null) {
                writer.writeAttribute(STRINGS[2], uri.toASCIIString());
            }
            writer.writeBlankLine(valid);
        }
        if (element != null) {
            writer.writeRawBytes(element.serialize(scopePrefix, namespaceUri + "", defaultElementName));
        }
        writer.writeOpenTag(scopePrefix + STRINGS[0]);
        return writer.getOutput();
    }

    public static LinkElement parse(Node node, int depth) throws XmlException {
        XmlElement[] elements = Registry.getElements();
        try {
            LinkElement linkElement = new LinkElement();
            linkElement.setNode(node);
            linkElement.setIndex(depth);
            NamedNodeMap nodeAttributes = node.getAttributes();
            Node uriAttribute = nodeAttributes.getNamedItem(STRINGS[3]);
            Node parent = uriAttribute;
            if (elements == null) {
                if (uriAttribute != null) {
                    linkElement.setUri(new URI(nodeAttributes.getNamedItem(STRINGS[3]).getNodeValue()));
                }
                parent = node;
            }
            NodeList childNodes = parent.getChildNodes();
            int index = 0;
            do {
                if (index >= childNodes.getLength()) break;
                String localName = childNodes.item(index).getLocalName();
                if (elements != null || localName != null) {
                    if (childNodes.item(index).getLocalName().equals(STRINGS[1])) {
                        linkElement.setElement(ItemList.parse(childNodes.item(index), depth));
                    }
                }
                ++index;
            } while (elements == null);
            return linkElement;
        }
        catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    /**
     * Restores the length-prefixed entries of {@code encoded} into {@code target}, starting at
     * {@code index}, and returns the next free index.
     */
    private static int decode(String[] target, int index, String encoded, int firstLength, int key) {
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return index;
            }
            length = encoded.charAt(position);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 47;
            case 1:
                return 5;
            case 2:
                return 28;
            case 3:
                return 12;
            case 4:
                return 101;
            case 5:
                return 28;
            default:
                return 85;
        }
    }
}
