/*
 * Holds a list of ValueEntry children read from a DOM node and writes them back out as bytes. The
 * static initializer fills a three-entry strings table, and tagName is entry 0. serialize writes
 * entry 2, then each child's bytes, then entry 0, so it uses these entries in a different order
 * from ElementHandler. parse accepts children named by entry 1 and, like ElementHandler.parse,
 * returns an empty list rather than throwing when nothing matches.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Value extends Detail<ValueEntry> {
    /**
     * <p>Tag name in XML file</p>
     */
    public final static String tagName;

    private final static String[] strings;

    static {
        final String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int length = data.length();
        // This is the length of the first chunk. Each later length is read from the data at the
        // position just past the previous chunk.
        char chunkLength = '\n';
        int position = -1;
        while (true) {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            // XOR-decodes every character of the chunk
            do {
                int mask;
                // The key is fixed at 20 and the mask depends on index % 7. For example, at index
                // 3 the mask is 71, so the character is XORed with 20 ^ 71 = 83.
                switch (index % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 15;
                }
                chars[index] = (char) (chars[index] ^ (20 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The loop stops when the data is used up, so the chunk count decides how many of the
            // three slots get filled.
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
        tagName = decoded[0];
    }

    public Value() {
        super(new ValueEntry());
    }

    public byte[] serialize(String tp, String indent, String p) {
        XmlWriter xmlWriter = new XmlWriter(indent, p);
        final String[] strings = BaseElement.getStringCache();
        // The output opens with the prefix tp, entry 2 and the inherited modified flag. Entry 0
        // closes it.
        xmlWriter.writePrefixed(tp + Value.strings[2], modified);
        for (int i = 0; i < elements.size(); i++) {
            // Each child gets the same tp, indent and p, and its bytes are copied in order.
            xmlWriter.writeRawBytes(elements.get(i).serialize(tp, indent + "", p));
            // without a string cache the output ends after the first element
            if (strings == null) return xmlWriter.getOutput();
        }
        xmlWriter.writeOpenTag(tp + Value.strings[0]);
        return xmlWriter.getOutput();
    }

    public static Value parse(Node node, int index) throws XmlException {
        Value detail = new Value();
        detail.setNode(node);
        detail.setIndex(index);
        final String[] strings = BaseElement.getStringCache();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if ((strings == null || nodes.item(i).getLocalName() != null) && nodes.item(i).getLocalName().equals(Value.strings[1])) {
                ValueEntry element = ValueEntry.parse(nodes.item(i), index);
                // Children go in through the inherited add method rather than directly into the
                // elements list, as the other parse methods do.
                detail.add(element);
            }
            // With a null cache, parsing stops after the first child node.
            if (strings == null) break;
        }
        return detail;
    }
}
