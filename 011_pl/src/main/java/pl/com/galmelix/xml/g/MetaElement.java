/*
 * Turns a DOM element into a MetaElement and writes one back out as bytes, with every attribute
 * name, child name, error message and tag taken from a string table that the static initializer
 * builds. Parsing reads an optional attribute as a URI and hands matching child elements to
 * ChildElement.parse or ConfigSection2.parse. Both the child loop and most of the encoding run
 * only when AbstractEnvelope.isDisabled() returns true.
 */
package pl.com.galmelix.xml.g;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MetaElement extends BaseElement {
    /**
     * Holds seven entries, each read at a fixed index.
     */
    private static final String[] names;
    /**
     * Same entry, names[6], that encode passes to writeOpenTag.
     */
    public static final String tag;

    public static MetaElement parse(final Node node) throws XmlException {
        final MetaElement metaElement = new MetaElement();
        final boolean stub = AbstractEnvelope.isDisabled();
        metaElement.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        try {
            // A missing attribute leaves the URI unset rather than failing.
            final Node namedItem = attributes.getNamedItem(MetaElement.names[1]);
            if (namedItem != null) {
                metaElement.setUri(new URI(attributes.getNamedItem(MetaElement.names[1]).getNodeValue()));
            }
        } catch (URISyntaxException cause) {
            // Keeps the message and cause, so callers only need to handle XmlException.
            throw new XmlException(cause.getMessage(), cause);
        }
        final NodeList childNodes = node.getChildNodes();
        if (stub) {
            for (int n = 0; n < childNodes.getLength(); n++) {
                final String localName = childNodes.item(n).getLocalName();
                // Text nodes and other nodes without a local name are skipped.
                if (localName == null) {
                    continue;
                }
                // Children matching neither names[3] nor names[2] are ignored; every matching
                // config child calls setConfig again.
                if (localName.equals(MetaElement.names[3])) {
                    final ChildElement parse = ChildElement.parse(childNodes.item(n));
                    metaElement.addChild(parse);
                } else if (childNodes.item(n).getLocalName().equals(MetaElement.names[2])) {
                    metaElement.setConfig(ConfigSection2.parse(childNodes.item(n)));
                }
            }
        }
        // Counts all child nodes, text included, so an element holding only whitespace still
        // passes.
        if (childNodes.getLength() == 0) {
            throw new XmlException(MetaElement.names[0]);
        }
        return metaElement;
    }

    public byte[] encode(final String s, final String s2) {
        final boolean stub = AbstractEnvelope.isDisabled();
        final XmlWriter xmlWriter = new XmlWriter(s, s2);
        xmlWriter.writeIndented(MetaElement.names[5]);
        // When false, the output holds only what writeIndented wrote.
        if (stub) {
            if (this.uri != null) {
                xmlWriter.writeAttribute(MetaElement.names[4], this.uri.toASCIIString());
            }
            xmlWriter.writeBlankLine(this.valid);
            xmlWriter.writeRawBytes(GroupElement.serialize(s + "", s2));
            xmlWriter.writeRawBytes(Envelope4.serialize(s + "", s2));
            xmlWriter.writeOpenTag(MetaElement.names[6]);
        }
        return xmlWriter.getOutput();
    }

    static {
        final String[] names2 = new String[7];
        int count = 0;
        String s = "";
        int length = "".length();
        char c = '&';
        int pos = -1;
        int key = 76;
        boolean lastBlock = false;
        // Decodes the string table: two blocks of length-prefixed parts, each with its own key
        while (true) {
            pos++;
            final char[] chars = s.substring(pos, pos + c).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the block key combined with the table entry at i modulo
                // 7.
                chars[i] ^= (key ^ new char[] { 'A', 'j', 'Y', 'H', '%', 'l', 'b' }[i % 7]);
                i++;
            } while (i < chars.length);
            names2[count++] = new String(chars).intern();
            // Moves pos onto the next length prefix.
            pos += c;
            if (pos < length) {
                c = s.charAt(pos);
                continue;
            }
            // The second exhausted block ends the loop.
            if (lastBlock) {
                break;
            }
            s = "";
            length = "".length();
            c = '\t';
            pos = -1;
            key = 33;
            lastBlock = true;
        }
        names = names2;
        tag = MetaElement.names[6];
    }
}
