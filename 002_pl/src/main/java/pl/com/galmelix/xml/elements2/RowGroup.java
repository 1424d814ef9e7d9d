/*
 * Converts a group element of RowItem children between a DOM node and serialized bytes. A static
 * block fills KEYS with four decoded strings, and both methods read their tags and error message
 * from it. The two methods use the Config switches the other way round from their siblings.
 * serialize keeps going past the first item only when secondaryFlag is set, and parse reads
 * children only when primaryFlag is clear.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RowGroup extends ElementList<RowItem> {

    public static final String TAG_NAME;

    static {
        // KEYS and TAG_NAME both come from this array. Both decodeChunks calls must fill all four
        // slots between them.
        String[] array = new String[4];
        int size = decodeChunks(array, 0, "", 23, 125);
        decodeChunks(array, size, "", 24, 33);
        KEYS = array;
        // TAG_NAME is array[2], the tag serialize writes after the items.
        TAG_NAME = array[2];
    }

    private static final String[] KEYS;

    // Splits the data into chunks (each later chunk is prefixed by its length) and decodes them into target.
    private static int decodeChunks(String[] target, int size, String data, int chunkLength, int salt) {
        // The return value is the next free slot in target, which lets the second call append
        // after the first.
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
     * Position mod 7 selects the constant that is XORed with salt. Positions 3 and 6 share the
     * value 100.
     */
    private static String decode(String chunk, int salt) {
        char[] d3 = chunk.toCharArray();
        int n2 = 0;
        do {
            int n3;
            switch (n2 % 7) {
                case 0: {
                    n3 = 76;
                    break;
                }
                case 1: {
                    n3 = 89;
                    break;
                }
                case 2: {
                    n3 = 46;
                    break;
                }
                case 3: {
                    n3 = 100;
                    break;
                }
                case 4: {
                    n3 = 112;
                    break;
                }
                case 5: {
                    n3 = 88;
                    break;
                }
                default: {
                    n3 = 100;
                    break;
                }
            }
            // For salt 125 at position 0 the mask is 125 ^ 76 = 49.
            d3[n2] = (char) (d3[n2] ^ (salt ^ n3));
            ++n2;
        } while (n2 < d3.length);
        return new String(d3).intern();
    }

    public RowGroup() {
        super(new RowItem());
    }

    /**
     * The output opens with KEYS[1] carrying the inherited valid value.
     */
    public byte[] serialize(final String tagPrefix, final String prefix, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final boolean b = Config.secondaryFlag();
        xmlWriter.writePrefixed(tagPrefix + RowGroup.KEYS[1], super.valid);
        // With an empty item list the loop is skipped and KEYS[2] is always written.
        for (int n = 0; n < super.items.size(); n++) {
            xmlWriter.writeRawBytes(super.items.get(n).serialize(tagPrefix, prefix + "", encoding));
            // without the flag only the first item is written and the element is left open
            if (!b) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(tagPrefix + RowGroup.KEYS[2]);
        return xmlWriter.getOutput();
    }

    /**
     * The index n is set on the group and passed to every RowItem.parse.
     */
    public static RowGroup parse(final Node node, final int n) throws XmlException {
        final RowGroup rowGroup = new RowGroup();
        rowGroup.setNode(node);
        final boolean b = Config.primaryFlag();
        rowGroup.setIndex(n);
        final NodeList childNodes = node.getChildNodes();
        boolean b2 = b;
        // child elements are only read while the flag is not set
        if (!b2) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                String localName = childNodes.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                // Only children whose local name equals KEYS[0] become items. Other elements are
                // ignored.
                if (localName.equals(RowGroup.KEYS[0])) {
                    rowGroup.items.add(RowItem.parse(childNodes.item(i), n));
                }
            }
        }
        // The emptiness test uses all child nodes, so it applies even when the loop never runs.
        if (childNodes.getLength() == 0) {
            throw new XmlException(RowGroup.KEYS[3]);
        }
        return rowGroup;
    }
}
