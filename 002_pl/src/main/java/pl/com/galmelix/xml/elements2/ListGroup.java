/*
 * Converts a group element of ListItem children between a DOM node and serialized bytes. The
 * static block decodes four strings into KEYS, and both serialize and parse take their tag names
 * and their error message from that table by fixed index. serialize opens with KEYS[2], appends
 * each item's serialized bytes and ends with KEYS[1]. parse collects children named KEYS[3] and
 * rejects a node with no children.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ListGroup extends ElementList<ListItem> {

    public static final String TAG_NAME;

    private static final String[] KEYS;

    static {
        // The second decodeChunks call continues at the slot count the first returns. Indexes 0 to
        // 3 must all be filled before use.
        String[] keys = new String[4];
        int size = decodeChunks(keys, 0, "", 41, 20);
        decodeChunks(keys, size, "", 12, 45);
        KEYS = keys;
        // TAG_NAME equals KEYS[1], the tag serialize writes last.
        TAG_NAME = keys[1];
    }

    // Splits the data into chunks (each later chunk is prefixed by its length) and decodes them into target.
    private static int decodeChunks(String[] target, int size, String data, int chunkLength, int salt) {
        // For a data string "abcXdef" with chunkLength 3, the first chunk is "abc". If the value
        // of X is 3, the next chunk is "def" and n then reaches the end.
        int n = -1;
        while (true) {
            ++n;
            target[size++] = decode(data.substring(n, n + chunkLength), salt);
            n += chunkLength;
            if (n >= data.length()) {
                return size;
            }
            chunkLength = data.charAt(n);
        }
    }

    /**
     * Position mod 7 picks the value combined with salt, so the mask pattern repeats every seven
     * chars. The result is interned, so equal keys share one instance.
     */
    private static String decode(String chunk, int salt) {
        char[] chars = chunk.toCharArray();
        int n3 = 0;
        do {
            int n4;
            switch (n3 % 7) {
                case 0: {
                    n4 = 11;
                    break;
                }
                case 1: {
                    n4 = 14;
                    break;
                }
                case 2: {
                    n4 = 38;
                    break;
                }
                case 3: {
                    n4 = 104;
                    break;
                }
                case 4: {
                    n4 = 52;
                    break;
                }
                case 5: {
                    n4 = 81;
                    break;
                }
                default: {
                    n4 = 115;
                    break;
                }
            }
            // For salt 20 at position 0 the mask is 20 ^ 11 = 31.
            chars[n3] = (char) (chars[n3] ^ (salt ^ n4));
            ++n3;
        } while (n3 < chars.length);
        return new String(chars).intern();
    }

    public ListGroup() {
        super(new ListItem());
    }

    /**
     * The writer is created before the flag is read. Neither step depends on the other.
     */
    public byte[] serialize(final String tagPrefix, final String prefix, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final boolean b = Config.primaryFlag();
        xmlWriter.writePrefixed(tagPrefix + ListGroup.KEYS[2], this.valid);
        for (int n = 0; n < this.items.size(); n++) {
            // prefix + "" gives the same text as prefix, so items get the caller's prefix.
            xmlWriter.writeRawBytes(this.items.get(n).serialize(tagPrefix, prefix + "", encoding));
            // with the flag set only the first item is written and the element is left open
            if (b) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(tagPrefix + ListGroup.KEYS[1]);
        return xmlWriter.getOutput();
    }

    /**
     * The flag is read before the group is created. b is only a copy of e.
     */
    public static ListGroup parse(final Node node, final int n) throws XmlException {
        final boolean e = Config.secondaryFlag();
        final ListGroup listGroup = new ListGroup();
        final boolean b = e;
        listGroup.setNode(node);
        listGroup.setIndex(n);
        final NodeList childNodes = node.getChildNodes();
        // child elements are only read while the flag is set
        if (b) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                String localName = childNodes.item(i).getLocalName();
                // A null local name marks a child that is not an element, for example text, and is
                // passed over.
                if (localName == null) {
                    continue;
                }
                // Matching is by local name, so the namespace prefix of a child does not matter.
                if (localName.equals(ListGroup.KEYS[3])) {
                    listGroup.items.add(ListItem.parse(childNodes.item(i), n));
                }
            }
        }
        // A node holding only whitespace text still passes this test.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ListGroup.KEYS[0]);
        }
        return listGroup;
    }
}
