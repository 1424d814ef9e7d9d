package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class EntryNode extends BaseElement {

    public static final String NAME;
    private static final String[] strings;

    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 75;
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
                        mask = 57;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 26;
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
            chunkLength = '\f';
            position = -1;
            key = 80;
            lastPart = true;
        }
        strings = decoded;
        NAME = strings[7];
    }
    
    public static EntryNode parse(final Node node, final int n) throws XmlException {
        final int[] flag = Part.getFlags();
        try {
            final EntryNode entryNode = new EntryNode();
            entryNode.setNode(node);
            entryNode.setIndex(n);
            final NamedNodeMap attributes = node.getAttributes();
            final Node namedItem = attributes.getNamedItem(EntryNode.strings[2]);
            // a set flag reads the children of the attribute node and stops after the first child
            Node node2;
            if (flag != null) {
                node2 = namedItem;
            } else {
                if (namedItem != null) {
                    entryNode.setUri(new URI(attributes.getNamedItem(EntryNode.strings[4]).getNodeValue()));
                }
                node2 = node;
            }
            final NodeList childNodes = node2.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                final String localName = childNodes.item(i).getLocalName();
                if (localName != null || flag != null) {
                    boolean equals = localName.equals(EntryNode.strings[6]);
                    if (flag == null) {
                        if (equals) {
                            entryNode.setContent(Content.getNodeText(childNodes.item(i)));
                        }
                        equals = childNodes.item(i).getLocalName().equals(EntryNode.strings[0]);
                    }
                    if (equals) {
                        entryNode.setTrailer(ElementSerializer.fromNode(childNodes.item(i)));
                    }
                }
                ++i;
                if (flag != null) {
                    break;
                }
            }
            return entryNode;
        }
        catch (URISyntaxException ex) {
            throw new XmlException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public byte[] serialize(final String prefix, final String indent, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        final int[] flag = Part.getFlags();
        xmlWriter.writeIndented(prefix + EntryNode.strings[3]);
        if (flag == null) {
            if (this.uri != null) {
                xmlWriter.writeAttribute(EntryNode.strings[4], this.uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            xmlWriter.writeRawBytes(this.content.serialize(EntryNode.strings[1], indent + "", encoding));
            xmlWriter.writeRawBytes(this.trailer.serializeWith(EntryNode.strings[5], indent + "", encoding));
            xmlWriter.writeOpenTag(prefix + EntryNode.strings[7]);
        }
        return xmlWriter.getOutput();
    }
}
