/*
 * Maps a DOM element to a list of Signer objects and writes the list back as bytes. parse
 * collects, in document order, each child whose local name matches a fixed entry, building each
 * item through Signer.fromXml. serialize writes an opening text, the bytes from each item's sign
 * call and a closing tag through an XmlWriter. With XmlContext.getPrefix() non-null, each method
 * stops after one child or item.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class ElementList extends XmlNodeBase {
    public static final String tagName;

    /**
     * Raw list: serialize casts every element to Signer, so any other object added through
     * getItems or setItems fails with ClassCastException there.
     */
    private ArrayList items = new ArrayList();

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList value) {
        items = value;
    }

    public byte[] serialize(String pref, String addPrefix, String terminator) {
        XmlWriter writer = new XmlWriter(addPrefix, terminator);
        String prefix = XmlContext.getPrefix();
        writer.writePrefixed(pref + strings[2], valid);

        int i = 0;
        while (true) {
            // With no items this branch is skipped at once, and only the opening text and closing
            // tag are written.
            if (i < items.size()) {
                Signer obj = (Signer) items.get(i);
                writer.writeRawBytes(obj.sign(pref, addPrefix + "", terminator));
                i++;
                // With a prefix set the loop exits after the first item, and this break also skips
                // the closing tag written below.
                if (prefix != null)
                    break;
                continue;
            }
            writer.writeOpenTag(pref + strings[1]);
            break;
        }
        return writer.getOutput();
    }

    public static ElementList parse(Node parent, int level) throws XmlException {
        ElementList result = new ElementList();
        result.setNode(parent);
        String prefix = XmlContext.getPrefix();
        result.setIndex(level);
        NodeList children = parent.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            String name = children.item(i).getLocalName();
            if (prefix == null) {
                if (name == null)
                    continue;
                name = children.item(i).getLocalName();
            }

            if (name.equals(strings[0])) {
                // Only the node is passed on; level is not forwarded to the items.
                Signer item = Signer.fromXml(children.item(i));
                result.items.add(item);
            }
            if (prefix != null)
                break;
        }
        return result;
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Three slots filled by one run decoded with key 95, starting from a 9-character chunk.
        // Each later chunk is preceded by a length character that the offset++ skips.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 9;
        int offset = -1;
        do {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + chunkLength), 95);
            offset += chunkLength;
            if (offset < dataLength)
                chunkLength = data.charAt(offset);
        } while (offset < dataLength);

        strings = decoded;
        tagName = strings[1];
    }

    /**
     * XORs each character with key ^ mask, the mask chosen by index mod 7. With key 95 at index 6
     * the mask is 60 and the XOR value 99, repeated at index 13. Results are interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
