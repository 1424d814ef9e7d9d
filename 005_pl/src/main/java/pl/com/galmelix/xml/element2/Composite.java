/*
 * Maps a DOM element to an object holding at most one primary and one secondary child, and writes
 * it back as bytes. fromNode walks the child nodes and fills the fields through the setters.
 * encode writes strings[0] through writePrefixed, then the bytes of one child, then strings[1]
 * through writeOpenTag. Both methods call Helper.getToken() each time they run, and whether it
 * returns null changes which child names are matched and which child is written. Tag names come
 * from the strings table, which the static block builds once.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Composite extends XmlNodeBase {

    /**
     * Set at the end of the static block to strings[1], the same entry that encode passes to
     * writeOpenTag.
     */
    public static final String TAG;
    private PrimaryElement primary = null;
    private SecondaryElement secondary = null;

    public PrimaryElement getPrimary() {
        return primary;
    }

    public SecondaryElement getSecondary() {
        return secondary;
    }

    public void setPrimary(PrimaryElement primary) {
        this.primary = primary;
    }

    public void setSecondary(SecondaryElement secondary) {
        this.secondary = secondary;
    }

    /**
     * posCounter is handed unchanged to each child's fromNode, and this class records neither the
     * node nor the index on itself. A later matching child replaces an earlier one, so with
     * duplicates the last one wins.
     */
    public static Composite fromNode(Node node, int posCounter) throws XmlException {
        String token = Helper.getToken();
        Composite item = new Composite();
        NodeList sts = node.getChildNodes();
        for (int i = 0; i < sts.getLength(); i++) {
            String itemName = sts.item(i).getLocalName();
            // without a token only the first child node is examined
            if (token == null) {
                if (itemName.equals(strings[2]))
                    item.setPrimary(PrimaryElement.fromNode(sts.item(i), posCounter));
                break;
            }
            if (itemName == null)
                continue;
            // With a token, the name strings[2] fills secondary, while in the token-less branch
            // above the same name fills primary.
            if (itemName.equals(strings[2])) {
                item.setSecondary(SecondaryElement.fromNode(sts.item(i), posCounter));
            } else if (sts.item(i).getLocalName().equals(strings[3])) {
                item.setPrimary(PrimaryElement.fromNode(sts.item(i), posCounter));
            }
        }
        return item;
    }

    public byte[] encode(final String tabs0, final String tabs, final String lineEnd) {
        String token = Helper.getToken();
        XmlWriter xwriter = new XmlWriter(tabs, lineEnd);
        xwriter.writePrefixed(tabs0 + strings[0], valid);
        // Only one child is ever written. With a token and a secondary, that is the secondary;
        // otherwise it is the primary if one is set. A token with only primary set still writes
        // primary.
        if (token != null && secondary != null) {
            xwriter.writeRawBytes(secondary.encode(tabs0, tabs + "", lineEnd));
        } else if (primary != null) {
            xwriter.writeRawBytes(primary.encode(tabs0, tabs + "", lineEnd));
        }
        xwriter.writeOpenTag(tabs0 + strings[1]);
        return xwriter.getOutput();
    }

    private static final String[] strings;

    static {
        // decodes the string table from two length-prefixed packed blocks
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk. Each later chunk is preceded by one char whose code gives its
        // length, and the pos++ at the top of the loop steps over that char. With 11, the first
        // chunk spans 0 to 10, the length char sits at 11 and the next chunk starts at 12.
        int chunkLength = 11;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 13);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 6;
        pos = -1;
        while (true) {
            pos++;
            // The second block uses its own key, and its results keep filling decoded after the
            // first block's entries.
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 111);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
        TAG = strings[1];
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven values by position, so
     * index 9 uses the case-2 mask. Running it again with the same key restores the input. The
     * result is interned, so equal entries share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 65;
                break;
            case 1:
                mask = 97;
                break;
            case 2:
                mask = 90;
                break;
            case 3:
                mask = 43;
                break;
            case 4:
                mask = 20;
                break;
            case 5:
                mask = 21;
                break;
            default:
                mask = 124;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
