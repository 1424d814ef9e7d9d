/*
 * Holds an optional criteria record and an optional order for one XML element, and converts
 * between it, a DOM node and bytes. parse walks the node's children and hands each one, by local
 * name, to Record.parseNode or Order.parse, while toBytes writes a prefixed string, the serialized
 * children and then the element tag through one XmlWriter. Both methods call
 * AbstractMessage.getKeyTable() and skip child handling when it returns a non-null table. The
 * string constants both use come from a table built once in the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Filter extends XmlElement {

    /**
     * Set from entry 2 of the decoded table, the same string toBytes writes last.
     */
    public static final String TAG_NAME;

    /**
     * Null until parse finds a matching child or setCriteria is called; toBytes leaves it out
     * while null.
     */
    private Record criteria;

    private Order order;

    /**
     * Filled once by the static initializer; parse and toBytes index it directly, so their indexes
     * must stay within its five slots.
     */
    private static final String[] strings;

    // Decodes the string table of this class
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 39;
        int position = -1;
        int key = 34;
        boolean lastPart = false;
        while (true) {
            // The pre-increment skips the length character; after each chunk, the character that
            // follows it gives the next chunk's length.
            char[] chars = packed.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 1;
                        break;
                    }
                    case 1: {
                        mask = 79;
                        break;
                    }
                    case 2: {
                        mask = 82;
                        break;
                    }
                    case 3: {
                        mask = 22;
                        break;
                    }
                    case 4: {
                        mask = 43;
                        break;
                    }
                    case 5: {
                        mask = 30;
                        break;
                    }
                    default: {
                        mask = 112;
                    }
                }
                // Each char is XORed with the pass key combined with a mask picked by index modulo
                // 7, so index 9 reuses the mask of index 2.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second pass, started with its own key and chunk length, ends the loop once its
            // data runs out.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            position = -1;
            key = 24;
            lastPart = true;
        }
        strings = decoded;
        TAG_NAME = strings[2];
    }

    public Filter() {
        this.criteria = null;
        this.order = null;
    }

    public byte[] toBytes(String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        int[] keyTable = AbstractMessage.getKeyTable();
        // Output starts with entry 4 and the inherited dirty flag, ahead of any child.
        writer.writePrefixed(Filter.strings[4], dirty);
        // Criteria is written only when there is no key table; order is written either way.
        if (keyTable == null) {
            if (this.criteria != null) {
                writer.writeRawBytes(this.criteria.encodeBytes(prefix + "", encoding));
            }
        }
        if (this.order != null) {
            writer.writeRawBytes(this.order.serialize(prefix + "", encoding));
        }
        writer.writeOpenTag(Filter.strings[2]);
        return writer.getOutput();
    }

    public static Filter parse(Node node) throws XmlException {
        Filter filter = new Filter();
        int[] keyTable = AbstractMessage.getKeyTable();
        // The node is stored before the children are read, so it is set even when the later empty
        // check throws.
        filter.setNode(node);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // With a key table present the loop stops at the first child, so no child is read.
            if (keyTable != null) {
                break;
            }
            // Text and comment nodes have no local name and are skipped.
            if (childNodes.item(i).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(i).getLocalName().equals(Filter.strings[3])) {
                // A later matching child replaces an earlier one, so the last criteria element
                // wins; the same holds for order.
                filter.setCriteria(Record.parseNode(childNodes.item(i)));
                continue;
            }
            if (childNodes.item(i).getLocalName().equals(Filter.strings[1])) {
                filter.setOrder(Order.parse(childNodes.item(i)));
            }
        }
        // The check counts every child node, text included, so only a node with no children at all
        // is rejected.
        if (childNodes.getLength() == 0) {
            throw new XmlException(Filter.strings[0]);
        }
        return filter;
    }

    public Record getCriteria() {
        return this.criteria;
    }

    public void setCriteria(Record criteria) {
        this.criteria = criteria;
    }

    public Order getOrder() {
        return this.order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
