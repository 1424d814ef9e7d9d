/*
 * Maps one XML element with up to three child parts, a Header2, a Content and a SectionList, to
 * and from bytes. parse walks the DOM children, picks each part by its local name from the static
 * string table, and rejects an element with no child nodes. toBytes writes the parts back between
 * a start line and an end line. Both methods read the shared prefix from BaseElement. When the
 * prefix is set, no child is parsed and the Content part is not written.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class CompositeItem extends XmlNodeBase {
    private Header2 first = null;
    private Content second = null;
    private SectionList third = null;

    public Content getSecond() {
        return second;
    }

    public void setSecond(Content second) {
        this.second = second;
    }

    public SectionList getThird() {
        return third;
    }

    public void setThird(SectionList third) {
        this.third = third;
    }

    public Header2 getFirst() {
        return first;
    }

    public void setFirst(Header2 first) {
        this.first = first;
    }

    /**
     * Builds the output in a fresh XmlWriter: the start line, then each part's own bytes at the
     * same offset and indent, then the end line from strings[1]. first is serialized without a
     * null check, so it must be set before calling. second is written only when no prefix is set,
     * and third only when it is present.
     */
    public byte[] toBytes(String offset, String indent, String encoding){
        XmlWriter writer= new XmlWriter(indent, encoding);
        String prefix = BaseElement.getPrefix();
        writer.writePrefixed(offset+strings[4], valid);
        writer.writeRawBytes(first.toBytes(offset, indent+"", encoding));
        if (prefix == null) {
            if (second != null) {
                writer.writeRawBytes(second.toBytes(offset, indent+"", encoding));
            }
        }
        if (this.third!=null) {
            writer.writeRawBytes(third.toBytes(offset, indent+"", encoding));
        }
        writer.writeOpenTag(offset+strings[1]);
        return writer.getOutput();
    }

    /**
     * Records the node and index on the result, then fills the parts from matching children. The
     * same index is passed down to each part's parser.
     */
    public static CompositeItem parse(Node node,int index) throws XmlException {
        CompositeItem result=new CompositeItem();
        String valid=BaseElement.getPrefix();
        result.setNode(node);
        result.setIndex(index);
        NodeList list =node.getChildNodes();
        String wild;
        for (int i = 0; i < list.getLength(); i++) {
            // With a prefix no child is parsed
            if (valid != null) break;
            // Text, comment and other nodes without a local name are skipped. Each child is tested
            // against all three names, so if a name repeats, the last matching child replaces the
            // earlier ones.
            if ((wild = list.item(i).getLocalName()) != null) {
                if ((wild = list.item(i).getLocalName()).equals(strings[0])) {
                    result.setFirst(Header2.parse(list.item(i), index));
                }
                if ((wild = list.item(i).getLocalName()).equals(strings[2])) {
                    result.setSecond(Content.parse(list.item(i), index));
                }
                if ((wild = list.item(i).getLocalName()).equals(strings[3])) {
                    result.setThird(SectionList.parse(list.item(i), index));
                }
            }
        }
        // Runs even when the prefix stopped the loop. An element with no child nodes at all, not
        // even whitespace, fails with the message from strings[5]. An element whose children are
        // all unknown still yields an empty result.
        try {if (list.getLength()==0){throw new XmlException(strings[5]);}}
        catch (XmlException err){throw err;}
        return result;
    }

    public final static String TAG;
    private final static String[] strings;

    // Decodes the string table
    static {
        // Fills the six entries in order, one per decoded chunk. TAG is entry 1, the same string
        // toBytes writes as its end line.
        String[] table = new String[6];
        int count = 0;
        char sym = 10;
        String pool = "";
        int poolLength = pool.length();
        int idx = -1;
        int sta = 116;
        int opt = -1;
        while (true) {
            idx++;
            char[] bin = pool.substring(idx, idx + sym).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: key = 83; break;
                    case 1: key = 78; break;
                    case 2: key = 45; break;
                    case 3: key = 49; break;
                    case 4: key = 68; break;
                    case 5: key = 69; break;
                    default: key = 23; break;
                }
                bin[i] = (char) (bin[i] ^ (sta ^ key));
                i++;
            } while (i < bin.length);
            String dec = new String(bin).intern();
            table[count++] = dec;
            idx += sym;
            if (idx < poolLength) {
                sym = pool.charAt(idx);
                continue;
            }
            if (opt == 0) {
                break;
            }
            pool = "";
            poolLength = pool.length();
            sym = 16;
            idx = -1;
            sta = 19;
            opt = 0;
        }
        strings = table;
        TAG = strings[1];
    }

}
