package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class ItemNode extends BaseElement {

    public static final String NAME;
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 12;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each chunk is XOR-masked with the part key and a seven-step cycle
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 100;
            lastPart = true;
        }
        strings = decoded;
        NAME = strings[1];
    }
    
    public static ItemNode parse(final Node node, final int index) throws XmlException, DOMException, URISyntaxException {
        final ItemNode itemNode = new ItemNode();
        final int[] flag = Part.getFlags();
        itemNode.setNode(node);
        itemNode.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(ItemNode.strings[2]);
        // a set flag reads the children of the attribute node and stops after the first child
        Node source;
        if (flag != null) {
            source = namedItem;
        } else {
            if (namedItem != null) {
                itemNode.setUri(new URI(attributes.getNamedItem(ItemNode.strings[0]).getNodeValue()));
            }
            source = node;
        }
        final NodeList childNodes = source.getChildNodes();
        int n = 0;
        while (n < childNodes.getLength()) {
            final String localName = childNodes.item(n).getLocalName();
            if (localName != null || flag != null) {
                boolean equals = localName.equals(ItemNode.strings[3]);
                if (flag == null) {
                    if (equals) {
                        itemNode.setContent(Content.getNodeText(childNodes.item(n)));
                    }
                    equals = childNodes.item(n).getLocalName().equals(ItemNode.strings[5]);
                }
                if (equals) {
                    itemNode.setTrailer(ElementSerializer.fromNode(childNodes.item(n)));
                }
            }
            ++n;
            if (flag != null) {
                break;
            }
        }
        return itemNode;
    }

    @Override
    public byte[] serialize(final String prefix, final String indent, final String encoding) {
        return this.serializeWithPrefix(prefix, ItemNode.strings[4], indent, encoding);
    }
}
