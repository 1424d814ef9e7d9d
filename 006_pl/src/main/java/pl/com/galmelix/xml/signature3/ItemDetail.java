/*
 * Models an XML element with one Header child and one Footer child, and converts it to and from
 * DOM nodes and bytes. The static initializer decodes four name constants before either parse or
 * serialize can run. parse walks the element's children once, matches local names against those
 * constants and passes each match to Header.parse or Footer.parse. serialize uses a single
 * XmlWriter to write a prefixed start tag with the valid flag, then the header bytes, then the
 * body bytes, then a final tag.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class ItemDetail extends XmlNodeBase {
    /**
     * Holds decoded entry 2, the same constant serialize passes to its final writeOpenTag call.
     */
    public static final String marker;
    private Header header = null;
    private Footer body = null;
    private static final String[] strings;

    static {
        strings = decodeStrings("", '\u0010', 36, "", '\u0010', 127, 4);
        // Assigned after the array because it reads from it.
        marker = strings[2];
    }

    // Decodes two packed blocks of string constants; every entry after the first is preceded by its length.
    private static String[] decodeStrings(String firstBlock, int firstLength, int firstKey,
            String secondBlock, int secondLength, int secondKey, int count) {
        String[] result = new String[count];
        int index = 0;
        String block = firstBlock;
        int length = firstLength;
        int key = firstKey;
        boolean secondPass = false;
        int position = 0;
        while (true) {
            // The first entry of each block takes its length from the parameter. Each later entry
            // takes its length from the char read just before it.
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                // The mask index is the offset inside the current entry, so the seven-value cycle
                // restarts at every entry.
                chars[n] = (char) (chars[n] ^ (key ^ maskAt(n)));
            }
            result[index++] = new String(chars).intern();
            position += length;
            // When the first block runs out, the loop switches once to the second block with that
            // block's own first length and key. Running out a second time returns. Count must
            // cover the entries of both blocks, or result[index++] throws
            // ArrayIndexOutOfBoundsException.
            if (position < block.length()) {
                length = block.charAt(position);
                position++;
            } else if (secondPass) {
                return result;
            } else {
                secondPass = true;
                block = secondBlock;
                length = secondLength;
                key = secondKey;
                position = 0;
            }
        }
    }

    /**
     * Cycles through seven values by offset modulo 7. For example, offset 9 gives 9 % 7 = 2, which
     * selects the third case.
     */
    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 38;
            case 1:
                return 67;
            case 2:
                return 28;
            case 3:
                return 123;
            case 4:
                return 16;
            case 5:
                return 70;
            default:
                return 112;
        }
    }

    public void setHeader(final Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return this.header;
    }

    public void setBody(final Footer body) {
        this.body = body;
    }

    public Footer getBody() {
        return this.body;
    }

    public byte[] serialize(String root, final String topns) {
        final XmlWriter w = new XmlWriter(root, topns);
        w.writePrefixed(Settings2.getPrefix() + ItemDetail.strings[0], this.valid);
        // Header and body must both be set before this call, since each is dereferenced. Header
        // bytes are always written before body bytes.
        w.writeRawBytes(this.header.serialize(root + "", topns));
        w.writeRawBytes(this.body.serialize(root + "", topns));
        w.writeOpenTag(Settings2.getPrefix() + ItemDetail.strings[2]);
        return w.getOutput();
    }

    public static ItemDetail parse(final Node detail) throws XmlException {
        final ItemDetail itemDetail = new ItemDetail();
        itemDetail.setNode(detail);
        final NodeList childNodes = detail.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            // Nodes such as text or comments have no local name, so this check prevents a
            // NullPointerException in equals below.
            if (childNodes.item(n).getLocalName() == null) {
                continue;
            }
            // A repeated child name overwrites the earlier result. A missing child leaves its
            // field null.
            if (childNodes.item(n).getLocalName().equals(ItemDetail.strings[1])) {
                itemDetail.setHeader(Header.parse(childNodes.item(n)));
            }
            if (childNodes.item(n).getLocalName().equals(ItemDetail.strings[3])) {
                itemDetail.setBody(Footer.parse(childNodes.item(n)));
            }
        }
        return itemDetail;
    }
}
