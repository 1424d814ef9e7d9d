/*
 * Parses a DOM element into a RequestWriter subclass and serializes it again on request. A static
 * initializer decodes a nine-entry key table once per class load and publishes one entry as the
 * tag name. fromNode reads the shared strings from RequestWriter, records the node and index, and
 * optionally reads a header attribute. It then dispatches each named child to the matching parser:
 * signature, canonicalization method, column node or attribute. loadBytes reuses the inherited
 * write, passing one table key.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.ColumnNode;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;

public class FrameNode extends RequestWriter {
    /**
     * Available only after the static block has filled the key table.
     */
    public static final String tagName;
    private static final String[] keys;

    static {
        // Decodes the packed string table: length-prefixed segments, each XORed with a rotating mask
        final String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // Length of the first segment; later lengths come from the packed text itself.
        int segmentLength = 19;
        int key = 122;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            // Starting index at -1 and pre-incrementing lets the same expression skip each length
            // character on later passes.
            final char[] charArray = packed.substring(++index, index + segmentLength).toCharArray();
            for (int pos = 0; pos < charArray.length; ++pos) {
                final int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 80;
                        break;
                    }
                    case 1: {
                        mask = 70;
                        break;
                    }
                    case 2: {
                        mask = 50;
                        break;
                    }
                    case 3: {
                        mask = 86;
                        break;
                    }
                    case 4: {
                        mask = 114;
                        break;
                    }
                    case 5: {
                        mask = 49;
                        break;
                    }
                    default: {
                        mask = 5;
                        break;
                    }
                }
                // The effective mask is key ^ mask, so changing the key for the second table
                // changes every decoded character.
                charArray[pos] = (char) (charArray[pos] ^ (key ^ mask));
            }
            strings[count++] = new String(charArray).intern();
            // Advancing past the segment puts index on the next length character; outside the
            // text, the current table is finished.
            if ((index += segmentLength) < length) {
                segmentLength = packed.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Loads the second table, resetting length, first segment length, key and index, and
            // marks it as the final pass.
            packed = "";
            length = packed.length();
            segmentLength = 21;
            key = 55;
            index = -1;
            lastPart = true;
        }
        keys = strings;
        tagName = FrameNode.keys[4];
    }

    public byte[] loadBytes(final String indent, final String indentUnit, final String lineSeparator) {
        // Delegates to write with keys[0] as its second argument.
        return this.write(indent, FrameNode.keys[0], indentUnit, lineSeparator);
    }

    public static FrameNode fromNode(final Node node, final int n) throws XmlException {
        // Fetched before construction; a null result stops the child loop below before its first
        // pass.
        final String[] strings = RequestWriter.getStrings();
        final FrameNode frameNode = new FrameNode();
        frameNode.setNode(node);
        frameNode.setIndex(n);
        final NamedNodeMap attributes = node.getAttributes();
        // Presence of the keys[2] attribute decides whether a header is set, but the value is read
        // from keys[8].
        Node item = attributes.getNamedItem(FrameNode.keys[2]);
        if (strings != null) {
            if (item != null) {
                frameNode.setHeader(attributes.getNamedItem(FrameNode.keys[8]).getNodeValue());
            }
            item = node;
        }
        final NodeList childNodes = item.getChildNodes();
        // Only named children are dispatched; each recognised one replaces any earlier value for
        // the same setter.
        for (int n2 = 0; n2 < childNodes.getLength() && strings != null; ++n2) {
            final String localName = childNodes.item(n2).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(FrameNode.keys[1])) {
                frameNode.setSigner(SignatureElement.parse(childNodes.item(n2), n));
            } else if (localName.equals(FrameNode.keys[3])) {
                frameNode.setMeta(CanonicalizationMethod.parse(childNodes.item(n2)));
            } else if (localName.equals(FrameNode.keys[5])) {
                frameNode.setEncoder(ColumnNode.parse(childNodes.item(n2), n));
            } else if (localName.equals(FrameNode.keys[7])) {
                frameNode.setOptions(Attribute2.parse(childNodes.item(n2), n));
            }
        }
        // Any child node counts here, text included; only a node with no children at all is
        // rejected.
        if (childNodes.getLength() == 0) {
            throw new XmlException(FrameNode.keys[6]);
        }
        return frameNode;
    }
}
