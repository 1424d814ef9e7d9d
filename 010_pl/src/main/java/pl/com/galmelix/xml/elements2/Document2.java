/*
 * Maps one DOM element onto two ordered lists of child objects, ConfigGroup sections and Manifest2
 * records, and can write them back out as bytes. fromNode walks the element's direct children and
 * sends each one, by local name, to ConfigGroup.parse or Manifest2.parseNode. build writes a
 * leading text and an opening element, then the bytes each child encodes for itself, and ends with
 * the label name. Every element name and error message comes from the static string table, which
 * is filled once when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Manifest2;

public class Document2 extends XmlNodeBase {
    /**
     * Taken from the first decoded table entry; build writes this same name last.
     */
    public static final String label;

    /**
     * fromNode appends to this in document order, and the getter hands out the live list, so
     * adding to it changes what build writes.
     */
    private ArrayList sections = new ArrayList(); // of ConfigGroup
    private ArrayList records = new ArrayList(); // of Manifest2


    /**
     * Filled once by the static initializer; build and fromNode read names and messages from it by
     * fixed index.
     */
    private static final String[] strings;

    static {
        // decodes the string table: two segments of length-prefixed blocks, each char XOR-masked
        String[] res = new String[8];
        int count = 0;
        String s = "";
        int len = s.length();
        char blockLength = ((char) 12);
        int from = -1;
        int key = 60;
        boolean secondSegment = false;
        while (true) {
            from++;
            // The from++ steps past the length char that came before this block, so each block
            // starts right after its own length prefix.
            char[] b = s.substring(from, from + blockLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                // The mask depends only on the char's position in the block, repeating every seven
                // chars, and is combined with the segment's key.
                b[i] ^= (char) (key ^ mask);
                i++;
            } while (i < b.length);
            res[count++] = new String(b).intern();
            // Moving ahead by the block length lands on the next block's length char; reaching the
            // segment end falls through to the segment switch or the final break.
            if ((from += blockLength) < len) {
                blockLength = s.charAt(from);
                continue;
            }
            if (secondSegment) {
                break;
            }
            s = "";
            len = s.length();
            blockLength = ((char) 12);
            from = -1;
            key = 44;
            secondSegment = true;
        }
        strings = res;
        label = strings[0];
    }

    public ArrayList getSections() {
        return sections;
    }

    public ArrayList getRecords() {
        return records;
    }

    public ConfigGroup[] getSectionArray() {
        ConfigGroup[] a = new ConfigGroup[sections.size()];
        // toArray fills the presized array and returns it; an element that is not a ConfigGroup
        // would raise ArrayStoreException here.
        return (ConfigGroup[]) sections.toArray(a);
    }

    public Manifest2[] getRecordArray() {
        Manifest2[] a = new Manifest2[records.size()];
        return (Manifest2[]) records.toArray(a);
    }

    public byte[] build(String indent, String encoding) {
        String[] s1s = StringTable.getTable();
        XmlWriter w = new XmlWriter(indent, encoding);
        // The leading text comes from StringUtil.replace, applied to two table entries and the
        // requested encoding name.
        w.writeText(StringUtil.replace(strings[7], strings[4], encoding), true);
        w.writePrefixed(strings[6], valid);
        {
            ConfigGroup[] a = getSectionArray();
            for (int i = 0; a.length > i; i++) {
                // Each child encodes itself with the same indent and encoding, and its bytes are
                // copied in unchanged; all sections come before all records, whatever their order
                // in the source.
                w.writeRawBytes(a[i].encode(indent + "", encoding));
                if (s1s == null) {
                    break;
                }
            }
        }
        {
            Manifest2[] a = getRecordArray();
            for (int i = 0; a.length > i; i++) {
                w.writeRawBytes(a[i].serialize(indent + "", encoding));
                if (s1s == null) {
                    return w.getOutput();
                }
            }
        }
        w.writeOpenTag(strings[0]);

        return w.getOutput();
    }


    public static Document2 fromNode(Node n) throws XmlException {
        Document2 r = new Document2();
        String[] s1s = StringTable.getTable();
        r.setNode(n);
        NodeList a = n.getChildNodes();
        for (int i = 0; a.getLength() > i; i++) {
            if (s1s == null) {
                break;
            }
            // Under DOM, text, comment and other non-element children have a null local name, so
            // they are skipped.
            if (a.item(i).getLocalName() == null) {
                continue;
            }
            if (a.item(i).getLocalName().equals(strings[3])) {
                r.sections.add(ConfigGroup.parse(a.item(i)));
            } else if (a.item(i).getLocalName().equals(strings[5])) {
                r.records.add(Manifest2.parseNode(a.item(i)));
            }
        }
        if (s1s == null) {
            return r;
        }
        // Any child counts here, whitespace text included, so a node holding only whitespace
        // passes this check and fails the next one.
        if (a.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        if (r.getRecordArray().length == 0 && r.getSectionArray().length == 0) {
            throw new XmlException(strings[2]);
        }
        return r;
    }
}
