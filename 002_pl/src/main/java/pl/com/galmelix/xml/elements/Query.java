/*
 * Models an XML element with an optional header, an optional footer and an ordered list of
 * entries, read from a DOM node and written back to bytes. parse sorts the node's children by
 * local name into Manifest, Trailer and Entry objects, passing each entry its child index, and
 * toBytes writes a prefixed string, header, footer and entries into one XmlWriter, followed by the
 * element tag. Both methods call AbstractMessage.getKeyTable(); a non-null table skips header and
 * footer and cuts the work short. String constants come from the table decoded in the static
 * block.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Query extends XmlElement {

    /**
     * Entry 0 of the decoded table, also written at the end by toBytes.
     */
    public static final String TAG_NAME;

    private Manifest header;

    private Trailer footer;

    /**
     * Starts as an empty list in the constructor; setItems can replace it, and with no key table
     * toBytes handles a null list by writing only the tag after header and footer.
     */
    private ArrayList<Entry> items;

    /**
     * Six entries: 0 is the tag, 1, 2 and 5 are compared with child names, 3 is the exception
     * message and 4 opens the output.
     */
    private static final String[] strings;

    // Decodes the string table of this class
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 18;
        int position = -1;
        int key = 70;
        boolean lastPart = false;
        while (true) {
            // The pre-increment skips the length character that precedes each chunk after the
            // first.
            char[] chars = packed.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 73;
                        break;
                    }
                    case 1: {
                        mask = 37;
                        break;
                    }
                    case 2: {
                        mask = 44;
                        break;
                    }
                    case 3: {
                        mask = 46;
                        break;
                    }
                    case 4: {
                        mask = 3;
                        break;
                    }
                    case 5: {
                        mask = 64;
                        break;
                    }
                    default: {
                        mask = 99;
                    }
                }
                // The mask cycles with period 7 over the chunk, so index 7 reuses the mask of
                // index 0.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass restarts at the beginning with its own key and first chunk length,
            // and lastPart makes it the final one.
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            position = -1;
            key = 59;
            lastPart = true;
        }
        strings = decoded;
        TAG_NAME = strings[0];
    }

    public Query() {
        this.items = new ArrayList<Entry>();
    }

    public byte[] toBytes(String prefix, String encoding) {
        int[] keyTable = AbstractMessage.getKeyTable();
        XmlWriter writer = new XmlWriter(prefix, encoding);
        // The prefixed entry 4 and the inherited dirty flag always come first.
        writer.writePrefixed(Query.strings[4], dirty);
        if (keyTable == null) {
            if (this.header != null) {
                writer.writeRawBytes(this.header.serialize(prefix, encoding));
            }
        }
        if (keyTable == null) {
            if (this.footer != null) {
                writer.writeRawBytes(this.footer.serialize(prefix, encoding));
            }
        }
        ArrayList<Entry> entries = this.items;
        // Without a key table a null or empty list ends the output right after header and footer.
        if (keyTable == null) {
            if (entries == null) {
                writer.writeOpenTag(Query.strings[0]);
                return writer.getOutput();
            }
        }
        if (keyTable == null) {
            if (entries.isEmpty()) {
                writer.writeOpenTag(Query.strings[0]);
                return writer.getOutput();
            }
        }
        for (Entry item : entries) {
            // Each entry gets an empty first argument plus the shared prefix and encoding, and
            // entries are written in list order.
            writer.writeRawBytes(item.serialize("", prefix, encoding));
            // With a key table present only the first entry is written, and the method returns
            // before the tag.
            if (keyTable != null) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(Query.strings[0]);
        return writer.getOutput();
    }

    public static Query parse(Node node) throws XmlException {
        int[] keyTable = AbstractMessage.getKeyTable();
        Query query = new Query();
        NodeList childNodes = node.getChildNodes();
        // Starting at the child count makes the loop run zero times when a key table is present,
        // so the returned query has no node and no children.
        int start = childNodes.getLength();
        if (keyTable == null) {
            // A node with no child nodes, text included, is rejected before it is stored.
            if (start == 0) {
                throw new XmlException(Query.strings[3]);
            }
            query.setNode(node);
            start = 0;
        }
        for (int i = start; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Nodes without a local name, such as text, are skipped.
            if (localName == null && keyTable == null) {
                continue;
            }
            boolean matches = localName.equals(Query.strings[2]);
            if (keyTable == null) {
                if (matches) {
                    // A later header replaces an earlier one; footers behave the same way.
                    query.setHeader(Manifest.parse(childNodes.item(i)));
                    continue;
                }
                matches = childNodes.item(i).getLocalName().equals(Query.strings[5]);
                if (matches) {
                    query.setFooter(Trailer.parse(childNodes.item(i)));
                    continue;
                }
                // Only this third comparison reaches the entry check, so a child matching none of
                // the three names is ignored.
                matches = childNodes.item(i).getLocalName().equals(Query.strings[1]);
            }
            if (matches) {
                // The index is the position among all child nodes, so it skips numbers when
                // whitespace text sits between elements, giving 1, 3, 5 rather than 0, 1, 2.
                query.addItem(Entry.parse(childNodes.item(i), i));
            }
            if (keyTable != null) {
                return query;
            }
        }
        return query;
    }

    public Manifest getHeader() {
        return this.header;
    }

    public void setHeader(Manifest header) {
        this.header = header;
    }

    public Trailer getFooter() {
        return this.footer;
    }

    public void setFooter(Trailer footer) {
        this.footer = footer;
    }

    public ArrayList<Entry> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Entry> items) {
        this.items = items;
    }

    /**
     * parse calls this in document order, so entries keep their source order.
     */
    public void addItem(Entry item) {
        this.items.add(item);
    }
}
