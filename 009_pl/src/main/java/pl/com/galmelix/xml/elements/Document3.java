/*
 * Models a node holding a meta element, a layout, an optional extra text element and an ordered
 * list of Form entries, and converts between a DOM node and serialized bytes. fromNode walks the
 * node's children and sends each element to the parser for its local name. It rejects a node that
 * yields no entries. serialize writes a leading line, then the children in a fixed order, then a
 * closing tag, all through one XmlWriter. Element names and error messages come from the names
 * table that the static initializer fills when the class loads, and description is one of those
 * names.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing.Layout;

public class Document3 extends AbstractXmlNode {
    private static final long serialVersionUID = 1L;
    public static final String description;
    private TextElement2 meta;
    private Layout layout;
    private TextElement extra;
    private ArrayList<Form> entries;
    /**
     * Names table filled once by the static block and read by fixed index in fromNode, serialize
     * and description, so the order of the decoded chunks must stay aligned with those indexes.
     */
    private static final String[] names;

    static {
        // unpack the string table: length-prefixed chunks, each xor-masked
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        int pos = -1;
        int key = 7;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                // Each character is flipped with key XOR a mask picked by its position modulo 7,
                // so the same position decodes differently under the first and the second key.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the char at the new position holds the next chunk's length; the
            // pre-increment at the top of the loop then steps past that length char before the
            // next substring is taken.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first packed string is used up, the loop switches a single time to a second
            // string with its own starting length and key, and lastPart makes the next exhaustion
            // end the loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0011';
            pos = -1;
            key = 91;
            lastPart = true;
        }
        names = decoded;
        description = names[4];
    }

    public Document3() {
        meta = null;
        layout = null;
        extra = null;
        entries = new ArrayList<>();
    }

    /**
     * Returns the field itself rather than a copy, so entries a caller adds or removes here also
     * show up in entryArray and serialize.
     */
    public ArrayList<Form> getEntries() {
        return entries;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public TextElement2 getMeta() {
        return meta;
    }

    public void setMeta(TextElement2 meta) {
        this.meta = meta;
    }

    /**
     * Snapshot of the entries in insertion order, in an array sized exactly to the list.
     */
    public Form[] entryArray() {
        return (Form[]) entries.toArray(new Form[entries.size()]);
    }

    public void addEntry(Form f) {
        entries.add(f);
    }

    /**
     * meta and layout are serialized without a null check, so both must be set before calling;
     * extra is skipped when null, and the entries follow in list order, each child using the same
     * indent.
     */
    public byte[] serialize(String indent, String eol) {
        XmlWriter xw = new XmlWriter(indent, eol);
        xw.writeLine(names[5], valid);
        xw.writeRawBytes(meta.serialize(indent + "", eol));
        xw.writeRawBytes(layout.serialize(indent + "", eol));
        if (extra != null)
            xw.writeRawBytes(extra.serialize(indent + "", eol));
        for (Form f : entryArray())
            xw.writeRawBytes(f.serialize(indent + "", eol));
        xw.writeOpenTag(names[4]);
        return xw.getOutput();
    }

    public static Document3 fromNode(Node i)
            throws XmlException {
        Document3 r0 = new Document3();
        r0.setNode(i);
        NodeList nodes = i.getChildNodes();
        int cnt = nodes.getLength();

        // Text, comment and other nodes without a local name are skipped. A repeated meta, layout
        // or extra element replaces the earlier one, while each entry element is appended; for
        // example, children [text, entry, meta, entry] give two entries and one meta.
        for (int j = 0; j < cnt; ++j) {
            String local_name;
            if ((local_name = nodes.item(j).getLocalName()) == null) {
                continue;
            }
            if (local_name.equals(names[6]))
                r0.entries.add(Form.fromNode(nodes.item(j)));
            else if (local_name.equals(names[0]))
                r0.setMeta(TextElement2.parseText(nodes.item(j)));
            else if (local_name.equals(names[1]))
                r0.setLayout(Layout.fromNode(nodes.item(j)));
            else if (nodes.item(j).getLocalName().equals(names[7]))
                r0.setExtra(TextElement.fromNode(nodes.item(j)));
        }
        // Rejects a node with no entry element even when meta and layout were found.
        if (r0.entries.size() == 0)
            throw new XmlException(names[3]);
        if (nodes.getLength() == 0)
            throw new XmlException(names[2]);
        return r0;
    }

    public TextElement getExtra() {
        return extra;
    }

    public void setExtra(TextElement extra) {
        this.extra = extra;
    }


}
