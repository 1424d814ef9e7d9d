package pl.com.galmelix.xml.g;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class LayoutElement extends BaseElement {
    private static final String[] names;
    public static final String tag;

    public byte[] encode(final String s, final String s2) {
        final XmlWriter xmlWriter = new XmlWriter(s, s2);
        final boolean stub = AbstractEnvelope.isDisabled();
        xmlWriter.writeIndented(LayoutElement.names[6]);
        if (stub) {
            if (this.uri != null) {
                xmlWriter.writeAttribute(LayoutElement.names[4], this.uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            xmlWriter.writeRawBytes(GroupElement.serialize(s + "", s2));
            xmlWriter.writeRawBytes(Envelope4.serialize(s + "", s2));
            xmlWriter.writeOpenTag(LayoutElement.names[1]);
        }
        return xmlWriter.getOutput();
    }

    public static LayoutElement parse(final Node node) throws XmlException {
        final LayoutElement layoutElement = new LayoutElement();
        final boolean stub = AbstractEnvelope.isDisabled();
        layoutElement.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(LayoutElement.names[2]);
        try {
            if (namedItem != null) {
                layoutElement.setUri(new URI(attributes.getNamedItem(LayoutElement.names[2]).getNodeValue()));
            }
        } catch (URISyntaxException ex) {
            throw new XmlException(ex.getMessage(), ex);
        }
        final NodeList childNodes = node.getChildNodes();
        if (stub) {
            for (int n = 0; n < childNodes.getLength(); n++) {
                final String localName = childNodes.item(n).getLocalName();
                if (localName == null) {
                    continue;
                }
                if (localName.equals(LayoutElement.names[3])) {
                    final ChildElement parse = ChildElement.parse(childNodes.item(n));
                    layoutElement.addChild(parse);
                } else if (childNodes.item(n).getLocalName().equals(LayoutElement.names[0])) {
                    layoutElement.setConfig(ConfigSection2.parse(childNodes.item(n)));
                }
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(LayoutElement.names[5]);
        }
        return layoutElement;
    }

    static {
        final String[] names2 = new String[7];
        int count = 0;
        String s = "";
        int length = "".length();
        char c = '\u0017';
        int pos = -1;
        int key = 94;
        boolean lastBlock = false;
        // Decodes the string table: two blocks of length-prefixed parts, each with its own key
        while (true) {
            pos++;
            final char[] chars = s.substring(pos, pos + c).toCharArray();
            int i = 0;
            do {
                chars[i] ^= (key ^ new char[] { 'D', 'P', '?', '\u0003', '\u000f', 'v', '\'' }[i % 7]);
                i++;
            } while (i < chars.length);
            names2[count++] = new String(chars).intern();
            pos += c;
            if (pos < length) {
                c = s.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s = "";
            length = "".length();
            c = '-';
            pos = -1;
            key = 19;
            lastBlock = true;
        }
        names = names2;
        tag = LayoutElement.names[1];
    }
}
