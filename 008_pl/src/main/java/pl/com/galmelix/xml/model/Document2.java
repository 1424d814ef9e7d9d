/*
 * Models an XML element whose direct child elements are parsed into nine optional parts, stored in
 * fields and exposed through getters that implement Container2. The static parse method checks the
 * element's local name, walks its children, and hands each recognised child to that type's own
 * parse or factory method. Element names and the error message come from a private table, which
 * the static initializer fills once and which also sets NAMESPACE.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

/**
 * Element holding the optional child elements
 * {@link pl.com.galmelix.xml.model.Header},
 * {@link pl.com.galmelix.xml.model.Body},
 * {@link pl.com.galmelix.xml.model.Footer},
 * {@link pl.com.galmelix.xml.model.Image2},
 * {@link pl.com.galmelix.xml.model.EntryList},
 * {@link pl.com.galmelix.xml.model.ComplexNode},
 * {@link pl.com.galmelix.xml.model.Settings3},
 * {@link pl.com.galmelix.xml.model.Appendix} and
 * {@link pl.com.galmelix.xml.model.AttributeMap}.
 */
public class Document2 extends XmlBase implements Container2 {

    public static final String NAMESPACE;
    /**
     * Each child field stays null unless parse met a matching child or a setter filled it; some
     * names differ from their types, e.g. table holds a Body and footer holds an AttributeMap.
     */
    private ComplexNode note;
    private Header header;
    private Body table;
    private Footer list;
    private Image2 image;
    private EntryList entries;
    private Settings3 style;
    private Appendix layout;
    private AttributeMap footer;

    @Override
    public ComplexNode getNote() {
        return note;
    }

    public void setNote(ComplexNode note) {
        this.note = note;
    }

    @Override
    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    @Override
    public Body getTable() {
        return table;
    }

    public void setTable(Body table) {
        this.table = table;
    }

    @Override
    public Footer getList() {
        return list;
    }

    public void setList(Footer list) {
        this.list = list;
    }

    @Override
    public Image2 getImage() {
        return image;
    }

    public void setImage(Image2 image) {
        this.image = image;
    }

    @Override
    public EntryList getEntries() {
        return entries;
    }

    public void setEntries(EntryList entries) {
        this.entries = entries;
    }

    @Override
    public Settings3 getStyle() {
        return style;
    }

    public void setStyle(Settings3 style) {
        this.style = style;
    }

    @Override
    public Appendix getLayout() {
        return layout;
    }

    public void setLayout(Appendix layout) {
        this.layout = layout;
    }

    @Override
    public AttributeMap getFooter() {
        return footer;
    }

    public void setFooter(AttributeMap footer) {
        this.footer = footer;
    }

    /**
     * Unrecognised children are ignored, and a repeated child name overwrites the earlier value
     * because its setter runs again; a root whose local name differs from names[7] raises
     * XmlException with names[10] as message.
     */
    public static Document2 parse(Node node) throws Exception {
        if (node.getLocalName().equals(names[7])) {
            Document2 document = new Document2();
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node item = nodeList.item(i);
                // DOM gives a null local name for text, comment and other non-element nodes, so
                // this skips them and keeps the equals calls below from throwing
                // NullPointerException.
                if (item.getLocalName() != null) {
                    if (item.getLocalName().equals(names[4])) {
                        document.setHeader(Header.parse(item));
                    } else if (item.getLocalName().equals(names[6])) {
                        document.setTable(Body.parse(item));
                    } else if (item.getLocalName().equals(names[1])) {
                        document.setList(Footer.parse(item));
                    } else if (item.getLocalName().equals(names[9])) {
                        document.setImage(Image2.parse(item));
                    } else if (item.getLocalName().equals(names[0])) {
                        document.setEntries(EntryList.parse(item));
                    } else if (item.getLocalName().equals(names[8])) {
                        document.setNote(ComplexNode.parseComplex(item));
                    } else if (item.getLocalName().equals(names[2])) {
                        document.setStyle(Settings3.fromNode(item));
                    } else if (item.getLocalName().equals(names[5])) {
                        document.setLayout(Appendix.parse(item));
                    } else if (item.getLocalName().equals(names[3])) {
                        document.setFooter(AttributeMap.parse(item));
                    }
                }
            }
            return document;
        } else {
            throw new XmlException(names[10]);
        }
    }

    /**
     * The indices are fixed, so reordering the table changes which child fills which field.
     */
    private static final String[] names;

    // decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        // One slot per chunk across both blocks, twelve in all.
        String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int key = 106;
        // This is the first chunk's length; each later length is read from the character right
        // after the previous chunk.
        int chunkLength = '\u001c';
        int pos = 0;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // Each char is XORed with key ^ mask, where mask cycles through seven values by
                // position; e.g. at j = 8, j % 7 = 1 gives mask 35, and with key 106 that is 106 ^
                // 35 = 73.
                switch (j % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // When characters remain, the next one is a length prefix rather than data, so pos
            // steps past it.
            if (pos < encoded.length()) {
                chunkLength = encoded.charAt(pos);
                pos++;
                continue;
            }
            // After the first block, the loop restarts on the second with key 112 and first chunk
            // length 47; lastBlock ends it after that block.
            if (lastBlock) {
                break;
            }
            encoded = "";
            key = 112;
            chunkLength = '/';
            pos = 0;
            lastBlock = true;
        }
        names = decoded;
        NAMESPACE = names[11];
    }
}
