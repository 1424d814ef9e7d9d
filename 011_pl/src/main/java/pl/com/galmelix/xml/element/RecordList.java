/*
 * Converts between a DOM element holding a sequence of Page2 entries and an object that keeps them
 * in a list, and writes the list back as bytes. parse collects every direct child whose local name
 * matches one stored constant, keeping document order. serialize writes a text value built by
 * StringUtil.replace from two stored strings and the from argument, then a prefixed element, then
 * each item's own serialized bytes, then a final tag named tagName. Both methods read
 * AbstractEnvelope flags at call time and rely on the lookup table built once at class
 * initialisation.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class RecordList extends XmlNodeBase {

    /**
     * Starts as an empty mutable list; getItems returns it live and setItems swaps the reference
     * without copying.
     */
    private List<Page2> items = new ArrayList<Page2>();

    public List<Page2> getItems() {
        return items;
    }

    public void setItems(List<Page2> items) {
        this.items = items;
    }

    public byte[] serialize(String minus, String from) {
        XmlWriter xw = new XmlWriter(minus, from);
        // Read once per call to drive the early return in the loop; with an empty item list the
        // loop body never runs, so the final tag is written whatever the flag is.
        boolean x = AbstractEnvelope.isDisabled();
        xw.writeText(StringUtil.replace(lookupStrings[1], lookupStrings[2], from), true);
        xw.writePrefixed(lookupStrings[4], valid);
        for (int i = 0; i < items.size(); i++) {
            // Each item is serialized with the same minus and from values as the list.
            xw.writeRawBytes(items.get(i).serialize(minus, from));
            if (!x) {
                // stops after the first item without writing the closing tag
                return xw.getOutput();
            }
        }
        xw.writeOpenTag(tagName);

        return xw.getOutput();
    }

    public static RecordList parse(Node node) throws XmlException {
        // Unlike the other parsers, this scan runs only while isEnabled() is false; when it is
        // true the list stays empty.
        boolean x = AbstractEnvelope.isEnabled();
        RecordList rl = new RecordList();
        rl.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (x) {
                break;
            }
            String localName = nodeList.item(i).getLocalName();
            // Every matching child is added, not just the first; children with other names or no
            // local name are ignored.
            if (localName != null && localName.equals(lookupStrings[3])) {
                Page2 item = Page2.parse(nodeList.item(i));
                rl.items.add(item);
            }
        }
        // Only an element with no child nodes at all is rejected, so whitespace-only content
        // yields an empty list.
        if (nodeList.getLength() == 0) {
            throw new XmlException(lookupStrings[5]);
        }

        return rl;
    }

    public static final String tagName;
    private static final String[] lookupStrings;
    static {
        // decodes the packed, XOR-masked string constants; each chunk is preceded by its length
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 17;
        int offset = -1;
        // Both tables use key 25 and a starting chunk length of 17 and differ only in their data;
        // lastTable limits the loop to two tables.
        int key = 25;
        boolean lastTable = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                // The mask chosen by position mod 7 is combined with the key and applied to each
                // character.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastTable) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 17;
            offset = -1;
            key = 25;
            lastTable = true;
        }
        lookupStrings = strings;
        // tagName is the first decoded string, the same one serialize writes last.
        tagName = lookupStrings[0];
    }
}
