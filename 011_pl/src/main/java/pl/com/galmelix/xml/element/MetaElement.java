/*
 * Holds a list of Envelope2 items read from an XML element, with footer and summary fields that
 * only their setters fill, and writes the items back out as bytes. parse collects each direct
 * child whose local name matches stringTable[1] through Envelope2.fromNode and fails when none is
 * found. serialize writes a prefixed opening, the encoded bytes of every item in list order, then
 * the tag in tagName; footer and summary are not written. stringTable is filled by the static
 * initializer before any of this runs.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MetaElement extends XmlNodeBase {
    public static final String tagName;
    /**
     * Items are appended in document order by parse or by addItem, and getItems returns this list
     * itself, so changes made through it show up in toArray and serialize.
     */
    private ArrayList items = new ArrayList();
    private Footer footer = null;
    private TextElement3 summary = null;



    public TextElement3 getSummary() {
        return summary;
    }

    public void setSummary(TextElement3 summary) {
        this.summary = summary;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }



    public ArrayList<Envelope2> getItems() {
        return items;
    }

    /**
     * Passing an array sized exactly items.size() lets toArray fill it rather than allocate
     * another.
     */
    public Envelope2[] toArray() {
        Envelope2[] ret = new Envelope2[items.size()];
        return (Envelope2[]) items.toArray(ret);
    }

    public void addItem(Envelope2 item) {
        items.add(item);
    }

    /**
     * Parses XML DOM tree and return new instance of Meta container
     *
     * @param node valid DOM Node containing Meta elements
     * @return new Meta object
     * @throws XmlException for instance when node does not contain at least one element
     */
    public static MetaElement parse(Node node) throws XmlException {
        MetaElement meta = new MetaElement();

        meta.setNode(node);

        NodeList kidz = node.getChildNodes();
        for (int i = 0; i < kidz.getLength(); i++) {
            String child = kidz.item(i).getLocalName();
            // Nodes without a local name, such as text, are skipped.
            if (child != null)
                if (child.equals(stringTable[1])) {
                    Envelope2 env = Envelope2.fromNode(kidz.item(i));
                    meta.items.add(env);
                }
        }

        // An element that has children but no matching one fails here.
        if (meta.items.size() == 0)
            throw new XmlException(stringTable[2]);

        if (kidz.getLength() == 0)
            throw new XmlException(stringTable[4]);

        return meta;
    }

    public byte[] serialize(String indent, String newLine) {

        XmlWriter writer = new XmlWriter(indent, newLine);

        writer.writePrefixed(stringTable[3], valid);

        // With no items, which can happen after the no-argument constructor and no addItem, only
        // the opening and the closing tag are written.
        if (getItems().size() > 0) {
            Envelope2[] values = toArray();
            for (int i = 0; i < values.length; i++) {
                writer.writeRawBytes(values[i].encode(indent + "", newLine));
            }
        }
        writer.writeOpenTag(stringTable[0]);

        return writer.getOutput();
    }

    private final static String[] stringTable;

    // decodes the string table
    static {
        String[] table = new String[5];
        int count = 0;
        String base = "";
        int len = base.length();
        int partLength = 13;
        int key = 79;
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            // Parts are read one after another, and each char is XORed with key ^ mask, where mask
            // cycles by idx % 7; for idx 0 in the first pass that is 79 ^ 122 = 53.
            char[] chars = base.substring(pos, pos + partLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            table[count++] = new String(chars).intern();
            pos += partLength;
            // The char after each part gives the next part's length, and pos++ at the top of the
            // loop skips over it.
            if (pos < len) {
                partLength = base.charAt(pos);
                continue;
            }
            // A second source with key 14 follows, after which lastBlob ends the loop.
            if (lastBlob)
                break;
            base = "";
            len = base.length();
            partLength = 13;
            key = 14;
            pos = -1;
            lastBlob = true;
        }
        stringTable = table;
        // tagName is set last, so it holds stringTable[0], the same text that serialize ends with.
        tagName = stringTable[0];
    }

}
