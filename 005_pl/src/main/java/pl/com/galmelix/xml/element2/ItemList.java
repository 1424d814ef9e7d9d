/*
 * Holds the ordered AbstractSigner children of one DOM element. parse adds one item for each child
 * whose local name equals tags[0], in document order. toBytes writes the opening tag, then each
 * item's bytes in list order, then the closing tag. getItems and setItems hand over the same list
 * object, so changes a caller makes to it change what toBytes writes.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.AbstractSigner;

public class ItemList extends XmlNodeBase {
    private ArrayList items;
    public static final String END_TAG;
    
    public ArrayList getItems() {
        return this.items;
    }
    
    public void setItems(final ArrayList items) {
        this.items = items;
    }
    
    /**
     * Starting with an empty list lets parse add items directly, and toBytes on a fresh instance
     * writes only the two tags.
     */
    public ItemList() {
        this.items = new ArrayList();
    }
    
    public byte[] toBytes(final String indent, final String extraIndent, final String lineSeparator) {
        final XmlWriter writer = new XmlWriter(extraIndent, lineSeparator);
        writer.writePrefixed(indent + ItemList.tags[1], valid);
        for (int i = 0; i < this.items.size(); ++i) {
            // Each entry is cast to AbstractSigner, so an entry of any other type added through
            // setItems or getItems fails here with ClassCastException.
            writer.writeRawBytes(((AbstractSigner)this.items.get(i)).toBytes(indent, extraIndent + "", lineSeparator));
        }
        writer.writeOpenTag(indent + ItemList.tags[2]);
        return writer.getOutput();
    }
    
    public static ItemList parse(final Node node, final int index) throws XmlException {
        final ItemList list = new ItemList();
        list.setNode(node);
        list.setIndex(index);
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final String localName = childNodes.item(i).getLocalName();
            // Nodes with no local name, such as text between elements, are skipped before equals
            // is called on the name.
            if (localName == null) {
                continue;
            }
            if (localName.equals(ItemList.tags[0])) {
                final AbstractSigner item = AbstractSigner.parse(childNodes.item(i));
                list.items.add(item);
            }
        }
        return list;
    }
    
    private static final String[] tags;
    
    static {
        // The first chunk is nine chars long, and each later chunk's length is the char just
        // before it. Char j of a chunk is XORed with 104 ^ mask[j % 7]; for j = 0 that is 104 ^ 3
        // = 107.
        final String[] decoded = new String[3];
        int count = 0;
        // A run of chunks; every chunk after the first is preceded by its length.
        final String source = "";
        final int length = source.length();
        final int key = 104;
        final int[] mask = { 3, 53, 38, 110, 57, 40, 91 };
        int chunkLength = '\t';
        int position = -1;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                break;
            }
            chunkLength = source.charAt(position);
        }
        tags = decoded;
        // END_TAG is the same tags[2] string that toBytes writes as the closing tag.
        END_TAG = ItemList.tags[2];
    }
}
