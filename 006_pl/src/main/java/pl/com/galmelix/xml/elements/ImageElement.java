package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class ImageElement extends BaseElement {
    public static final String elementName;
    private static final String[] strings;

    // Decodes the class's string table from two encoded blocks.
    static {
        final String[] values = new String[6];
        int n = 0;
        String s3 = "";
        int length = s3.length();
        int index = '\f';
        int beginIndex = -1;
        int key = 75;
        boolean lastBlock = false;
        while (true) {
            ++beginIndex;
            final char[] array = s3.substring(beginIndex, beginIndex + index).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
                ++i;
            } while (i < array.length);
            values[n++] = new String(array).intern();
            if ((beginIndex += index) < length) {
                index = s3.charAt(beginIndex);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s3 = "";
            length = s3.length();
            index = '\u0003';
            beginIndex = -1;
            key = 80;
            lastBlock = true;
        }
        strings = values;
    }

    public ImageElement() {
    }

    public byte[] serialize(final String prefix, final String indent, final String encoding) {
        return this.serializeWithPrefix(prefix, ImageElement.strings[5], indent, encoding);
    }

    public static ImageElement fromNode(final Node node, final int index) throws XmlException, DOMException, URISyntaxException {
        final int[] flags = Part.getFlags();
        final ImageElement imageElement = new ImageElement();
        imageElement.setNode(node);
        imageElement.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        Node node2 = attributes.getNamedItem(ImageElement.strings[4]);
        if (flags == null) {
            if (node2 != null) {
                imageElement.setUri(new URI(attributes.getNamedItem(ImageElement.strings[3]).getNodeValue()));
            }
            node2 = node;
        }
        final NodeList childNodes = node2.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            if (childNodes.item(i).getLocalName() != null || flags != null) {
                boolean matches = childNodes.item(i).getLocalName().equals(ImageElement.strings[0]);
                if (flags == null) {
                    if (matches) {
                        imageElement.setContent(Content.getNodeText(childNodes.item(i)));
                    }
                    matches = childNodes.item(i).getLocalName().equals(ImageElement.strings[1]);
                }
                if (matches) {
                    imageElement.setTrailer(ElementSerializer.fromNode(childNodes.item(i)));
                }
            }
            ++i;
            if (flags != null) {
                break;
            }
        }
        return imageElement;
    }

    static {
        elementName = strings[2];
    }
}
