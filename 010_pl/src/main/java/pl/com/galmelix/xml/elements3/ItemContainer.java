package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemContainer extends pl.com.galmelix.xml.XmlNodeBase {

    /** Default XML tag used for wrapping an ItemContainer XML representation. */
    public static final String DEFAULT_TAG;

    private java.util.ArrayList<Header2> items;

    /**
     * @return The container child items.
     */
    public java.util.ArrayList<Header2> getItems() {
        return items;
    }
    /**
     * Replaces the current child items list.
     *
     * @param items The container child items.
     */
    public void setItems(java.util.ArrayList<Header2> items) {
        this.items = items;
    }

    /**
     * Converts the XML {@link Node} into an {@link ItemContainer}.
     *
     * @param node The XML node to parse.
     *
     * @return The element created.
     *
     * @throws Exception if parsing fails.
     */
    public static ItemContainer fromNode(Node node) throws Exception {
        int[] enabled = Guard.checkEnabled();
        if (node.getLocalName() != null) {
            ItemContainer container = new ItemContainer();
            java.util.ArrayList<Header2> items = new java.util.ArrayList<Header2>();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                if (enabled != null) return container;
                if (childNodes.item(i).getLocalName() == null) {
                    continue;
                }
                if (childNodes.item(i).getLocalName().equals(NAMES[3])) {
                    items.add(Header2.parse(childNodes.item(i)));
                }
            }
            container.setItems(items);

            return container;
        }
        else {
            throw new XmlException(NAMES[0]);
        }
    }

    public byte[] serialize(String encoding, String charset) {
        int[] enabled = Guard.checkEnabled();
        XmlWriter writer = new XmlWriter(encoding, charset);
		writer.writePrefixed(NAMES[2], valid);
        for (Header2 item : items) {
            writer.writeRawBytes(item.serialize(encoding, charset));
            if (enabled != null) return writer.getOutput();
        }
		writer.writeOpenTag(NAMES[1]);
        
        return writer.getOutput();
    }

    private static final String[] NAMES;

    static {
        String[] names = new String[4];
        int index = 0;
        index = decodeNames("", '\u001c', 70, names, index);
        decodeNames("", '\n', 101, names, index);
        NAMES = names;
        DEFAULT_TAG = NAMES[1];
    }

    /**
     * Decodes one blob of XOR-encoded segments into {@code names}, starting at {@code index}.
     * The first segment has the given length, every later one is preceded by its length char.
     *
     * @return The next free index.
     */
    private static int decodeNames(String blob, int firstLength, int key, String[] names, int index) {
        int[] mask = {21, 94, 55, 8, 127, 75, 78};
        int length = firstLength;
        int start = 0;
        while (true) {
            char[] chars = blob.substring(start, start + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            names[index++] = new String(chars).intern();
            start += length;
            if (start >= blob.length()) {
                return index;
            }
            length = blob.charAt(start);
            start++;
        }
    }

}
