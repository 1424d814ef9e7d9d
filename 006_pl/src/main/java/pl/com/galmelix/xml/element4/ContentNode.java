/*
 * Builds a RequestWriter subclass from a DOM element and writes it back out as bytes. A static
 * initializer fills a nine-entry key table once per class load. One entry becomes the public tag
 * name, and the others serve as attribute names, child local names, the error message and the
 * write argument. fromNode copies the node and index in, may take a header from an attribute, then
 * hands each recognised child element to its own parser and stores the result through a setter.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.ColumnNode;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;

public class ContentNode extends RequestWriter {
    /**
     * Assigned only at the end of the static block, from the finished key table.
     */
    public static final String tagName;
    private static final String[] keys;

    static {
        // Decodes the packed string table: length-prefixed segments, each XORed with a rotating mask
        final String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // Only the first segment length is given here; each later length is read from the
        // character that follows the previous segment.
        int segmentLength = 7;
        int key = 58;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            // The pre-increment steps over the length character, so on the first pass index moves
            // from -1 to 0 and the segment starts at the beginning.
            final char[] charArray = packed.substring(++index, index + segmentLength).toCharArray();
            for (int pos = 0; pos < charArray.length; ++pos) {
                final int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 93;
                        break;
                    }
                    case 1: {
                        mask = 26;
                        break;
                    }
                    case 2: {
                        mask = 56;
                        break;
                    }
                    case 3: {
                        mask = 29;
                        break;
                    }
                    case 4: {
                        mask = 111;
                        break;
                    }
                    case 5: {
                        mask = 110;
                        break;
                    }
                    default: {
                        mask = 68;
                        break;
                    }
                }
                // XORing with key ^ mask means the same seven masks, chosen by pos % 7, decode
                // differently under each of the two keys.
                charArray[pos] = (char) (charArray[pos] ^ (key ^ mask));
            }
            strings[count++] = new String(charArray).intern();
            // index now sits on the next length character; while it lies inside the packed text,
            // its char value becomes the next segment length.
            if ((index += segmentLength) < length) {
                segmentLength = packed.charAt(index);
                continue;
            }
            // Reached a second time only after the second table is done, with both tables'
            // segments appended to strings in order.
            if (lastPart) {
                break;
            }
            // Switches to the second table with its own first length and key, and resets index so
            // the next pre-increment lands on 0.
            packed = "";
            length = packed.length();
            segmentLength = 17;
            key = 113;
            index = -1;
            lastPart = true;
        }
        keys = strings;
        tagName = ContentNode.keys[7];
    }

    public byte[] loadBytes(final String indent, final String indentUnit, final String lineSeparator) {
        // keys[6] is passed as the second write argument; the caller's three arguments go through
        // unchanged.
        return this.write(indent, ContentNode.keys[6], indentUnit, lineSeparator);
    }

    public static ContentNode fromNode(final Node node, final int n) throws XmlException {
        final ContentNode contentNode = new ContentNode();
        contentNode.setNode(node);
        contentNode.setIndex(n);
        final String[] strings = RequestWriter.getStrings();
        final NamedNodeMap attributes = node.getAttributes();
        // keys[5] is used only as a presence test; the header value comes from the keys[3]
        // attribute.
        Node item = attributes.getNamedItem(ContentNode.keys[5]);
        if (strings != null) {
            if (item != null) {
                contentNode.setHeader(attributes.getNamedItem(ContentNode.keys[3]).getNodeValue());
            }
            // With non-null strings, children are always read from the element itself, not from
            // the attribute looked up above.
            item = node;
        }
        final NodeList childNodes = item.getChildNodes();
        // Children with a null local name, such as text nodes, are skipped, and unmatched names
        // are ignored. A repeated name calls the same setter again, so the last one wins.
        for (int n2 = 0; n2 < childNodes.getLength() && strings != null; ++n2) {
            final String localName = childNodes.item(n2).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(ContentNode.keys[0])) {
                // Every child parser except the canonicalization one also receives the caller's
                // index n.
                contentNode.setSigner(SignatureElement.parse(childNodes.item(n2), n));
            } else if (localName.equals(ContentNode.keys[4])) {
                contentNode.setMeta(CanonicalizationMethod.parse(childNodes.item(n2)));
            } else if (localName.equals(ContentNode.keys[1])) {
                contentNode.setEncoder(ColumnNode.parse(childNodes.item(n2), n));
            } else if (localName.equals(ContentNode.keys[8])) {
                contentNode.setOptions(Attribute2.parse(childNodes.item(n2), n));
            }
        }
        // The count includes whitespace text nodes, so an element holding only whitespace still
        // passes.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ContentNode.keys[2]);
        }
        return contentNode;
    }
}
