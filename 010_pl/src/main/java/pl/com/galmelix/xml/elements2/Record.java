/*
 * Maps one DOM element onto a record made of a single header, an ordered list of Item children,
 * and an optional notes mapping and footer reference list. fromNode sends each direct child, by
 * local name, to the matching factory; build writes the parts back out as bytes in a fixed order.
 * Element names and the error message are read by index from a string table that the static
 * initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeBase {
    public static final String label;

    /**
     * Set by fromNode from the last matching child; build encodes it without a null check, so it
     * must be set before build is called.
     */
    private Header3 header = null;
    /**
     * The only multi-valued part: each matching child is appended in document order, whereas for
     * header, notes and footer a later duplicate replaces an earlier one.
     */
    private ArrayList items = new ArrayList(); // of Item
    private ReferenceList footer = null;
    private UriMapping notes = null;


    /**
     * Filled once by the static initializer and read only by fixed index.
     */
    private static final String[] strings;

    static {
        // decodes the string table: two segments of length-prefixed blocks, each char XOR-masked
        String[] res = new String[7];
        int count = 0;
        String s = "";
        int len = s.length();
        // The first segment starts with a block length of 27 and the second with 13; every later
        // block length is read from the segment itself.
        char blockLength = ((char) 27);
        int from = -1;
        int key = 70;
        boolean secondSegment = false;
        while (true) {
            from++;
            char[] b = s.substring(from, from + blockLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                // The mask repeats every seven chars by position in the block and is combined with
                // the segment key, which changes from 70 to 39 for the second segment.
                b[i] ^= (char) (key ^ mask);
                i++;
            } while (i < b.length);
            res[count++] = new String(b).intern();
            if ((from += blockLength) < len) {
                blockLength = s.charAt(from);
                continue;
            }
            if (secondSegment) {
                break;
            }
            s = "";
            len = s.length();
            blockLength = ((char) 13);
            from = -1;
            key = 39;
            secondSegment = true;
        }
        strings = res;
        // The label is the last entry decoded, the same name that build writes after the children.
        label = strings[6];
    }

    public ArrayList getItems() {
        return items;
    }

    public Header3 getHeader() {
        return header;
    }

    public void setHeader(Header3 header) {
        this.header = header;
    }

    public Item[] getItemArray() {
        Item[] a = new Item[items.size()];
        return (Item[]) items.toArray(a);
    }

    public ReferenceList getFooter() {
        return footer;
    }

    public void setFooter(ReferenceList footer) {
        this.footer = footer;
    }

    public UriMapping getNotes() {
        return notes;
    }

    public void setNotes(UriMapping notes) {
        this.notes = notes;
    }

    public byte[] build(String indent, String encoding) {
        XmlWriter w = new XmlWriter(indent, encoding);
        // Output order is fixed whatever the child order in the parsed node: prefixed element,
        // header, items, notes, footer, then the label name.
        w.writePrefixed(strings[2], valid);
        String[] s1s = StringTable.getTable();
        w.writeRawBytes(header.encode(indent + "", encoding));
        Item[] a = getItemArray();
        for (int i = 0; a.length > i; i++) {
            w.writeRawBytes(a[i].encode(indent + "", encoding));
            if (s1s == null) {
                break;
            }
        }
        if (null != s1s) {
            // Notes and footer are optional and are left out of the output when unset.
            if (notes != null)
                w.writeRawBytes(notes.encode(indent + "", encoding));
        }
        if (footer != null) {
            w.writeRawBytes(footer.toBytes(indent + "", encoding));
        }
        w.writeOpenTag(strings[6]);
        return w.getOutput();
    }

    public static Record fromNode(Node n) throws XmlException {
        String[] s1s = StringTable.getTable();
        Record r = new Record();

        r.setNode(n);
        NodeList a = n.getChildNodes();
        for (int i = 0; a.getLength() > i; i++) {
            if (s1s == null) {
                break;
            }
            if (a.item(i).getLocalName() == null) {
                continue;
            }
            // Matching looks only at the local name, so namespace URI and prefix play no part;
            // children whose names are not in the table are dropped without error.
            if (a.item(i).getLocalName().equals(strings[0])) {
                r.setHeader(Header3.fromNode(a.item(i)));
            } else if (a.item(i).getLocalName().equals(strings[4])) {
                r.items.add(Item.fromNode(a.item(i)));
            } else if (a.item(i).getLocalName().equals(strings[5])) {
                r.setNotes(UriMapping.fromXml(a.item(i)));
            } else if (a.item(i).getLocalName().equals(strings[3])) {
                r.setFooter(ReferenceList.parse(a.item(i)));
            }
        }
        // Only a node with no children at all is rejected; a node with no header element is
        // accepted and leaves header null for build.
        if (a.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return r;
    }
}
