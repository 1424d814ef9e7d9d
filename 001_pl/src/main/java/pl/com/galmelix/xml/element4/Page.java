/*
 * Models a page element with up to six child elements and converts it between a DOM node and XML
 * bytes. parse scans the node's direct children and matches their local names against the TAGS
 * table. Each match builds a child through that child type's own parse and stores it through a
 * setter. serialize writes the children back in a fixed order through an XmlWriter. The table,
 * list, header and footer children are written only when RegistryElement holds a registry. The
 * static initializer fills TAGS and TAG before either is used.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends NodeBase {


    /**
     * Assigned in the static block as TAGS[2], the same string serialize passes to writeOpenTag to
     * close the element.
     */
    public static final String TAG;


    /**
     * Each child stays null until parse or a setter fills it. serialize calls paragraph without a
     * null check, so paragraph must be set before serializing.
     */
    private Paragraph paragraph = null;
    private ZoneList table = null;
    private RegionList list = null;
    private Packet header = null;
    private Footer2 footer = null;
    private Section section = null;



    //-------------------------------------------------------------------------
    // ~    V A L U E S
    //-------------------------------------------------------------------------


    /**
     *
     * @return the header
     */
    @SuppressWarnings("all")
    public Packet getHeader()  {
        return header;
    }
    /**
     *
     * @param header the header to set
     */
    @SuppressWarnings("all")
    public void setHeader(Packet header) {
        this.header = header;
    }


    /**
     *
     * @return the footer
     */
    @SuppressWarnings("all")
    public Footer2 getFooter()  {
        return footer;
    }
    /**
     *
     * @param footer the footer to set
     */
    @SuppressWarnings("all")
    public void setFooter(Footer2 footer) {
        this.footer = footer;
    }


    /**
     *
     * @return the section
     */
    @SuppressWarnings("all")
    public Section getSection()  {
        return section;
    }
    /**
     *
     * @param section the section to set
     */
    @SuppressWarnings("all")
    public void setSection(Section section) {
        this.section = section;
    }


    /**
     *
     * @return the table
     */
    @SuppressWarnings("all")
    public ZoneList getTable()  {
        return table;
    }
    /**
     *
     * @param table the table to set
     */
    @SuppressWarnings("all")
    public void setTable(ZoneList table) {
        this.table = table;
    }


    /**
     *
     * @return the paragraph
     */
    @SuppressWarnings("all")
    public Paragraph getParagraph()  {
        return paragraph;
    }
    /**
     *
     * @param paragraph the paragraph to set
     */
    @SuppressWarnings("all")
    public void setParagraph(Paragraph paragraph) {
        this.paragraph = paragraph;
    }


    /**
     *
     * @return the list
     */
    @SuppressWarnings("all")
    public RegionList getList()  {
        return list;
    }
    /**
     *
     * @param list the list to set
     */
    @SuppressWarnings("all")
    public void setList(RegionList list) {
        this.list = list;
    }



    //-------------------------------------------------------------------------
    // ~    S E R I A L I Z E R
    //-------------------------------------------------------------------------

    /**
     * Serializes this element and its subelements.
     */
    @SuppressWarnings("all")
    public byte[] serialize(String prefix, String tab, String enc) {

        // valid is true only when RegistryElement has a registry. It is passed to writePrefixed
        // and decides whether table, list, header and footer are written.
        boolean valid = RegistryElement.getRegistry() != null;

        // 0. New instance.
        XmlWriter writer = new XmlWriter(tab, enc);

        tab += "";


        // 1. Open tag.
        writer.writePrefixed(prefix + TAGS[4], valid);


        // 2. Direct subelements.
        writer.writeRawBytes(paragraph.serialize(prefix, tab, enc));
        // The order of these writes fixes the child order in the output: paragraph, table, list,
        // header, footer, section. This holds whatever order the children had in the parsed input.
        if (valid && table != null) {
            writer.writeRawBytes(table.toBytes(prefix, tab, enc));
        }
        if (valid && list != null) {
            writer.writeRawBytes(list.toBytes(prefix, tab, enc));
        }
        if (valid && header != null) {
            writer.writeRawBytes(header.serialize(prefix, tab, enc));
        }
        if (valid && footer != null) {
            writer.writeRawBytes(footer.serialize(prefix, tab, enc));
        }
        // Like paragraph, section is written whether or not a registry exists.
        if (section != null) {
            writer.writeRawBytes(section.serialize(prefix, tab, enc));
        }


        // 3. Close tag.
        writer.writeOpenTag(prefix + TAGS[2]);


        return writer.getOutput();
    }


    /**
     * Stores the node and index on the new Page, then passes the same index unchanged to every
     * child's parse.
     */
    public static Page parse(Node node, int index) throws XmlEngineException {
        Page elem = new Page();
        elem.setNode(node);
        elem.setIndex(index);


        NodeList list = node.getChildNodes();
        // Only direct children are examined. A repeated tag overwrites the earlier child through
        // its setter, so the last occurrence wins, and unmatched names are ignored.
        for (int i = 0; i < list.getLength(); i++) {
            String tagname = list.item(i).getLocalName();
            // Skip nodes without a local name.
            if (tagname == null) {
                // getLocalName returns null for text, comment and other non-element nodes, so
                // these are skipped before any name comparison.
                continue;
            }

            // Direct subelements.
            if (tagname.equals(TAGS[7])) {
                Paragraph subelem = Paragraph.parse(list.item(i), index);
                elem.setParagraph(subelem);
            } else if (tagname.equals(TAGS[6])) {
                ZoneList subelem = ZoneList.parse(list.item(i), index);
                elem.setTable(subelem);
            } else if (tagname.equals(TAGS[1])) {
                RegionList subelem = RegionList.parse(list.item(i), index);
                elem.setList(subelem);
            } else if (tagname.equals(TAGS[5])) {
                Packet subelem = Packet.parse(list.item(i), index);
                elem.setHeader(subelem);
            } else if (tagname.equals(TAGS[3])) {
                Footer2 subelem = Footer2.parse(list.item(i), index);
                elem.setFooter(subelem);
            } else if (tagname.equals(TAGS[0])) {
                Section subelem = Section.parse(list.item(i), index);
                elem.setSection(subelem);
            }
        }

        return elem;
    }


    //-------------------------------------------------------------------------
    // ~    T A G   S T R I N G
    //-------------------------------------------------------------------------


    private static final String[] TAGS;

    static {
        // Cuts each blob into chunks of chunkLength chars and XORs every char with key ^
        // mask[index % 7]. Each result is interned and stored in order. For example, with key 46
        // the third char of a chunk uses mask[2] = 112, so it is XORed with 46 ^ 112 = 94.
        String[] tags = new String[8];
        int count = 0;
        int[] mask = {109, 114, 112, 87, 73, 62, 1};
        String blob = "";
        int length = blob.length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 46;
        boolean secondBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            tags[count++] = new String(chars).intern();
            pos += chunkLength;
            // If chars remain, the char at pos gives the next chunk's length, and the pos++ at the
            // loop top steps past it.
            if (pos < length) {
                // Each following chunk is prefixed by its length.
                chunkLength = blob.charAt(pos);
                continue;
            }
            // The first exhausted blob switches the loop once to a second blob with key 13 and
            // first length 18. Exhausting the second blob ends the loop.
            if (secondBlob) {
                break;
            }
            blob = "";
            length = blob.length();
            chunkLength = '\u0012';
            pos = -1;
            key = 13;
            secondBlob = true;
        }
        TAGS = tags;
        // TAG is taken from the finished table, so it always matches the closing tag used in
        // serialize.
        TAG = TAGS[2];
    }


}
