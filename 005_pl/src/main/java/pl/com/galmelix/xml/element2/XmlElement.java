package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlElement extends XmlNode {

    public static final String LABEL;

    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 81);
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }

        packed = "";
        packedLength = "".length();
        chunkLength = '\n';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 40);
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }

        strings = decoded;
        LABEL = strings[3];
    }

    // Reverses the XOR encoding of one chunk of the packed string table.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    /**
     * Parses the given node and its child elements into an XmlElement.
     *
     * @param node  the node to parse
     * @param depth the index passed on to the parsed children
     * @return the parsed XmlElement
     * @throws XmlException if the URI attribute is not a valid URI
     */
    public static XmlElement parse(Node node, final int depth) throws XmlException {
        final String mode = Helper.getMode();
        boolean match;

        try {
            final XmlElement result = new XmlElement();
            result.setNode(node);
            result.setIndex(depth);

            final NamedNodeMap attributes = node.getAttributes();

            final Node namedItem = attributes.getNamedItem(strings[0]);

            Node parent = namedItem;
            if (mode != null) {
                if (namedItem != null)
                    result.setUri(new URI(attributes.getNamedItem(strings[0]).getNodeValue()));
                parent = node;
            }

            final NodeList childNodes = parent.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {

                final String localName = childNodes.item(i).getLocalName();

                // nodes without a local name (e.g. text) are skipped
                if (mode != null && localName == null)
                    continue;

                match = localName.equals(strings[4]);
                if (mode == null) {
                    if (match)
                        result.setValue(ValueNode.parse(childNodes.item(i), depth));
                    break;
                }
                if (match) {
                    result.setElement(ElementNode.parse(childNodes.item(i), depth));
                    continue;
                }

                match = childNodes.item(i).getLocalName().equals(strings[2]);
                if (match)
                    result.setValue(ValueNode.parse(childNodes.item(i), depth));
            }

            return result;

        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }

    }

    /**
     * Serialize this XML node.
     *
     * @param space prefix prepended to the tag names
     */
    @Override
    public byte[] serialize(final String space, final String nsPattern, final String namespaceStr) {

        final XmlWriter writer = new XmlWriter(nsPattern, namespaceStr);
        boolean sign = Helper.getMode() != null;
        writer.writeIndented(space + strings[5]);

        if (sign) {
            if (uri != null)
                writer.writeAttribute(strings[1], uri.toASCIIString());

            writer.writeEmptyLine(lineBreak);
            writer.writeRawBytes(element.serialize(space, nsPattern + "", namespaceStr));
            writer.writeRawBytes(value.serialize(space, nsPattern + "", namespaceStr));
            writer.writeOpenTag(space + strings[3]);
        }

        return writer.getOutput();
    }


}
