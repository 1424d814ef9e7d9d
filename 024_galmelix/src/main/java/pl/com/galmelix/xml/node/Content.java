/*
 * Maps one DOM element and its named child elements onto optional child nodes, and writes them
 * back out as bytes. parse walks the element's children once, matches each local name against
 * entries of the decoded NAMES table, and stores the parsed child through its setter. serialize
 * emits an opening line, then the children in a fixed order, then a closing tag. Both methods call
 * NodeTools.getStrings(), and when it returns null most child handling is skipped.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings("unused")
public class Content extends XmlNodeBase {
    public static final String TAG;

    /**
     * Each child field stays null until parse finds a matching element or a setter is called; a
     * repeated child element replaces the earlier value.
     */
    private Header2 header = null;
    private SectionList2 image = null;
    private ItemList3 table2 = null;
    private ListBlock list = null;
    private Link link = null;
    private Footer footer = null;

    public Content() {
        super();
    }

    // Getters

    public ListBlock getList() {
        return this.list;
    }

    public Link getLink() {
        return this.link;
    }

    public Footer getFooter() {
        return this.footer;
    }

    public SectionList2 getImage() {
        return this.image;
    }

    public Header2 getHeader() {
        return this.header;
    }

    public ItemList3 getTable2() {
        return this.table2;
    }

    // Setters

    public void setList(ListBlock list) {
        this.list = list;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public void setImage(SectionList2 image) {
        this.image = image;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    public void setTable(ItemList3 table) {
        this.table2 = table;
    }

    // XML-to-bytearray serialization

    public byte[] serialize(String tab, String mainTag, String nameSpace) {
        final  String[] strings = NodeTools.getStrings();
        XmlWriter wr = new XmlWriter(mainTag, nameSpace);
        // Output order is fixed (this opening line, header, image, table2, list, link, footer,
        // then the NAMES[1] tag) whatever order the children had in the parsed input.
        wr.writePrefixed(tab + NAMES[2], valid);
        // header is written without a null check, so it must be set before serialize is called.
        wr.writeRawBytes(header.serialize(tab, mainTag + "", nameSpace));
        // image, table2, list and link are emitted only when a string table is available and the
        // field is set; footer below needs only to be set.
        if (strings != null) {
            if (image != null) wr.writeRawBytes(image.toBytes(tab, mainTag + "", nameSpace));
        } 
        if (strings != null) {
            if (table2 != null) wr.writeRawBytes(table2.serialize(tab, mainTag + "", nameSpace));
        } 
        if (strings != null) {
            if (list != null) wr.writeRawBytes(list.serialize(tab, mainTag + "", nameSpace));
        } 
        if (strings != null) {
            if (link != null) wr.writeRawBytes(link.serialize(tab, mainTag + "", nameSpace));
        } 
        if (footer != null) wr.writeRawBytes(footer.serialize(tab, mainTag + "", nameSpace));
        wr.writeOpenTag(tab + NAMES[1]);
        return wr.getOutput();
    }

    // Content init / parse

    public static Content parse(Node element, int metaId) throws XmlException {
        Content content = new Content();
        // The DOM node and metaId are recorded on the result, and the same metaId is passed to
        // every child parser.
        content.setNode(element);
        final  String[] strings = NodeTools.getStrings();
        content.setIndex(metaId);
        NodeList children = element.getChildNodes();
        for (int idx=0; idx<children.getLength(); idx++) {
            String localName = children.item(idx).getLocalName();
            // With no string table, a first child named NAMES[5] is parsed as the footer, whereas
            // with a table the same name yields the header.
            if (strings == null) {
                // Without a string table only the first child is examined
                if (localName.equals(NAMES[5])) {
                    content.setFooter(Footer.parse(children.item(idx), metaId));
                }
                break;
            }
            // DOM getLocalName returns null for nodes such as text, so whitespace between elements
            // is skipped here.
            if (localName == null) {
                continue;
            }
            // Each child matches at most one branch; an element whose local name is not among
            // these six entries is ignored.
            if (children.item(idx).getLocalName().equals(NAMES[5])) {
                content.setHeader(Header2.parse(children.item(idx), metaId));
            } else if (children.item(idx).getLocalName().equals(NAMES[4])) {
                content.setImage(SectionList2.parse(children.item(idx), metaId));
            } else if (children.item(idx).getLocalName().equals(NAMES[3])) {
                content.setTable(ItemList3.parse(children.item(idx), metaId));
            } else if (children.item(idx).getLocalName().equals(NAMES[6])) {
                content.setList(ListBlock.parse(children.item(idx), metaId));
            } else if (children.item(idx).getLocalName().equals(NAMES[7])) {
                content.setLink(Link.parse(children.item(idx), metaId));
            } else if (children.item(idx).getLocalName().equals(NAMES[0])) {
                content.setFooter(Footer.parse(children.item(idx), metaId));
            }
        } 
        return content;
    }

    // String table

    private static final String[] NAMES;

    // Decodes the packed name table
    static {
        // Reads consecutive segments from each packed block: the first segment length is seeded,
        // and every later segment is preceded by a length char that the pos++ at the loop top
        // steps over.
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char segmentLength = '\n';
        int pos = -1;
        int key = 81;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                // Each char is XORed with key ^ mask, where mask cycles with charIndex % 7, so
                // index 8 reuses the mask of index 1.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop switches once to a second block with its own
            // seeded length and key; lastBlock ends it after that block.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            segmentLength = '\u0019';
            pos = -1;
            key = 16;
            lastBlock = true;
        }
        NAMES = decoded;
        TAG = NAMES[1];
    }
}
