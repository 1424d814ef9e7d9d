/*
 * Represents an XML element holding a list of Document2 children, an optional Headers policy and
 * an optional Header. parse reads these from a DOM node, and build writes them back to bytes. Both
 * methods look up element names in the strings table, which the static initializer fills once when
 * the class loads, before either method can run. parse hands each recognised child to the matching
 * model class's parse method. build streams its output through one XmlWriter. Both methods call
 * AbstractEnvelope.getDecodedStrings() and cut their loops short when it returns null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {

    private static final String[] strings;
    /**
     * Holds strings[0], the same entry that build passes to writeOpenTag as its final write.
     */
    public static final String TAG_NAME;
    private Header header = null;
    /**
     * Starts as an empty list, so build and getItems work before parse or setItems is called.
     */
    private List<Document2> items = new ArrayList();
    private Headers policy = null;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Output order is fixed: the prefixed strings[5] entry, each item in list order, the header if
     * one is set, then strings[0]. Each child receives the same indent string.
     */
    public byte[] build(String indent, String lineSeperator) {
        XmlWriter writer = new XmlWriter(indent, lineSeperator);
        writer.writePrefixed(strings[5], valid);
        String[] flags = AbstractEnvelope.getDecodedStrings();
        for (Document2 item : items) {
            writer.writeRawBytes(item.toBytes(indent + "", lineSeperator));
            // When the shared table is null, build returns right after the first item, so the
            // header and the final tag are not written. With an empty item list this check never
            // runs.
            if (flags == null) {
                return writer.getOutput();
            }
        }
        // The header is optional; when it is null, nothing is written for it.
        if (header != null) {
            writer.writeRawBytes(header.build(indent, lineSeperator));
        }
        writer.writeOpenTag(strings[0]);
        return writer.getOutput();
    }

    public static Envelope parse(Node node) throws XmlException {
        Envelope envelope = new Envelope();
        envelope.setNode(node);
        String[] flags = AbstractEnvelope.getDecodedStrings();
        NodeList list = node.getChildNodes();
        for (int x = 0; x < list.getLength(); x++) {
            // A null table stops the scan before any child is read, leaving an envelope that has
            // only its node set.
            if (flags == null) {
                break;
            }
            String localName = list.item(x).getLocalName();
            // Nodes without a local name (e.g. text) are skipped
            if (localName == null) {
                continue;
            }
            // Children are matched by local name only, so namespace prefixes do not affect the
            // match. Each matching Document2 is appended in document order.
            if (localName.equals(strings[1])) {
                Document2 doc = Document2.parse(list.item(x));
                envelope.items.add(doc);
            } else if (list.item(x).getLocalName().equals(strings[3])) {
                // A repeated policy or header child replaces the earlier one through the setter.
                // Children with any other name are ignored.
                Headers policy = Headers.parse(list.item(x));
                envelope.setPolicy(policy);
            } else if (list.item(x).getLocalName().equals(strings[4])) {
                Header header = Header.parse(list.item(x));
                envelope.setHeader(header);
            }
        }
        // This check runs after the loop, so a node with no child nodes at all throws. A node
        // whose only children are text nodes passes and returns an envelope with nothing filled
        // in.
        if (list.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return envelope;
    }

    public List<Document2> getItems() {
        return items;
    }

    public Headers getPolicy() {
        return policy;
    }

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * up in build and getItems.
     */
    public void setItems(List<Document2> items) {
        this.items = items;
    }

    public void setPolicy(Headers policy) {
        this.policy = policy;
    }

    // Decodes the string table: length-prefixed segments of two encoded parts, each with its own key
    static {
        String[] decodedStrings = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 14;
        int key = 93;
        boolean secondPart = false;
        int position = -1;
        while (true) {
            position++;
            decodedStrings[count++] = decode(encoded.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
            } else if (!secondPart) {
                encoded = "";
                encodedLength = "".length();
                segmentLength = 20;
                key = 108;
                secondPart = true;
                position = -1;
            } else {
                break;
            }
        }
        // The table is assigned before TAG_NAME because TAG_NAME is read from it; both final
        // fields are set exactly once, here.
        strings = decodedStrings;
        TAG_NAME = strings[0];
    }

    /**
     * Interning lets equal decoded names share one String instance.
     */
    private static String decode(String segment, int key) {
        return new String(decodeChars(segment.toCharArray(), key)).intern();
    }

    /**
     * XORs each char in place with key ^ mask, picking the mask by index mod 7, so positions 0, 7
     * and 14 use the same mask. Returns the same array it was given.
     */
    private static char[] decodeChars(char[] chars, int key) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
            index++;
        } while (index < chars.length);
        return chars;
    }
}
