/*
 * Reads and writes an XmlGroup that holds SectionGroup items. The static block unpacks six strings
 * in two calls, and strings[1] is both the public tag and the last thing encode writes. encode
 * writes a leading text built from strings[5], strings[2] and the receiver, then strings[4] with
 * indented, then each item's toBytes output, and finally strings[1] through writeOpenTag. parse
 * goes the other way, collecting each child element named strings[0] as a SectionGroup item.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Struktura XML group.
 */
public class XmlGroup extends XmlElement {

    private static final String[] strings;
    public static final String tag;

    static {
        String[] decoded = new String[6];
        // count is the index just past the first call's strings, so the second call fills the
        // remaining slots of the six-entry array.
        int count = unpack("", '\r', 33, decoded, 0);
        unpack("", '\u0011', 76, decoded, count);
        strings = decoded;
        tag = strings[1];
    }

    /**
     * Rozpakowuje napisy zapisane jeden po drugim; długość każdego kolejnego
     * podaje znak przed nim, a znaki są maskowane XOR.
     */
    private static int unpack(String packed, char firstLength, int seed, String[] target, int index) {
        // The seven keys are used cyclically by position, so character 7 of a segment reuses
        // keys[0].
        int[] keys = {49, 68, 126, 67, 38, 48, 25};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (seed ^ keys[j % 7]));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * The list starts empty, so encode with no items writes only the header and the final tag.
     * parse adds to this list in document order.
     */
    private List<SectionGroup> items = new ArrayList<SectionGroup>();

    public List<SectionGroup> getItems() {
        return items;
    }

    public void setItems(List<SectionGroup> items) {
        this.items = items;
    }

    /**
     * Metoda kodująca obiekt
     *
     * @param sender   Identyfikator nadawcy
     * @param receiver Identyfikator odbiorcy
     * @return Bufor bajtów z danymi
     */
    public byte[] encode(final String sender, final String receiver) {
        // When getFlags returns non-null, encode returns right after the first item's bytes and
        // leaves out the rest and the final tag. With no items, the final tag is still written.
        int[] flags = AbstractMessage.getFlags();

        final XmlWriter writer = new XmlWriter(sender, receiver);
        // The receiver is passed to StringUtil.replace together with strings[5] and strings[2], so
        // the leading text depends on the receiver, while the sender is used only by the XmlWriter
        // constructor and the items.
        writer.writeText(StringUtil.replace(strings[5], strings[2], receiver), true);
        writer.writePrefixed(strings[4], indented);

        for (SectionGroup item : items) {
            writer.writeRawBytes(item.toBytes(sender, receiver));
            if (flags != null) {
                return writer.getOutput();
            }
        }

        writer.writeOpenTag(strings[1]);

        return writer.getOutput();
    }

    public static XmlGroup parse(Node node) throws XmlException {
        int[] flags = AbstractMessage.getFlags();
        XmlGroup result = new XmlGroup();
        result.setNode(node);
        NodeList childNodes = node.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); ++j) {
            // As with encode, a non-null getFlags result stops the scan before the first child.
            if (flags != null) {
                break;
            }
            String localName = childNodes.item(j).getLocalName();
            // węzły bez nazwy lokalnej (np. tekstowe) są pomijane
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[0])) {
                result.items.add(SectionGroup.parse(childNodes.item(j)));
            }
        }

        // The check uses the raw child count, so children that are all non-matching or text still
        // avoid the exception and give an empty item list.
        if (childNodes.getLength() == 0)
            throw new XmlException(strings[3]);

        return result;
    }
}
