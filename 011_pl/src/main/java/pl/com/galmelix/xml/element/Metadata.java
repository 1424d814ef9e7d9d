/*
 * Reads and writes an XML element that holds an optional Layout2 header. fromNode builds a
 * Metadata from a DOM node, gated by AbstractEnvelope.isDisabled(), and keeps the first child
 * whose local name matches STRINGS[0] as the header. serialize writes a prefixed entry, the
 * header's bytes, then ELEMENT_NAME. STRINGS is filled once at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Metadata extends XmlNodeBase {
    public static final String ELEMENT_NAME;
    private Layout2 header;
    private static final String[] STRINGS;

    static {
        // Both unpack calls share one four-slot array: the second starts at the position the first
        // returned, so the two runs together must yield at most four segments.
        String[] strings = new String[4];
        int count = unpack("", '\u0010', 32, strings, 0);
        unpack("", '\u0011', 8, strings, count);
        STRINGS = strings;
        ELEMENT_NAME = STRINGS[2];
    }

    // Splits length-prefixed segments of data, decodes each into out from position on and returns the next free position.
    private static int unpack(String data, char firstLength, int key, String[] out, int position) {
        // Only the first segment's length is passed in; each later length is the char just before
        // its segment, and index is moved past that char at the top of each loop.
        int length = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + length).toCharArray();
            int i = 0;
            do {
                // For key 32 and i = 9, mask returns 40, since the masks repeat every seven
                // positions, so the char is flipped by 32 ^ 40 = 8.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            out[position++] = new String(chars).intern();
            index += length;
            if (index >= data.length()) {
                return position;
            }
            length = data.charAt(index);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 93;
            case 1:
                return 18;
            case 2:
                return 40;
            case 3:
                return 90;
            case 4:
                return 48;
            case 5:
                return 79;
            default:
                return 65;
        }
    }

    /**
     * The header must be set before this call, because its serialize is called without a null
     * check.
     */
    public byte[] serialize(String namespace, String prefix) {
        XmlWriter xmlWriter = new XmlWriter(namespace, prefix);
        xmlWriter.writePrefixed(STRINGS[3], valid);
        xmlWriter.writeRawBytes(header.serialize(namespace, prefix));
        xmlWriter.writeOpenTag(STRINGS[2]);
        return xmlWriter.getOutput();
    }

    public static Metadata fromNode(Node node) throws XmlException {
        Metadata metadata = new Metadata();
        boolean disabled = AbstractEnvelope.isDisabled();
        NodeList childNodes = node.getChildNodes();
        // When isDisabled() is false, an empty Metadata with neither node nor header is returned.
        if (!disabled) {
            return metadata;
        }
        // Any child node counts here, text nodes included.
        if (childNodes.getLength() == 0) {
            throw new XmlException(STRINGS[1]);
        }
        metadata.setNode(node);
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[0])) {
                Layout2 layout2 = Layout2.parse(childNodes.item(i));
                metadata.setHeader(layout2);
                // Only the first matching child becomes the header; later matches are never read.
                return metadata;
            }
        }
        return metadata;
    }

    public Layout2 getHeader() {
        return this.header;
    }

    public void setHeader(Layout2 header) {
        this.header = header;
    }
}
