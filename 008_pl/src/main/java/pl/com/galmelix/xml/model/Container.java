/*
 * Holds the parsed parts of a container element (header, body, footer, sidebar image and
 * entry-list meta) and builds them from a DOM node in fromNode. A static initializer decodes eight
 * strings from two packed segments; the names fromNode compares against and its error message come
 * from this table. fromNode reads ParseFlags.current() first. With no flags it checks the root
 * name and hands each named child to the matching part parser; with flags it skips that check and
 * reads only the first child. getAppendix, getIndex2 and getNotes always return null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Container extends XmlBase implements Container2 {
    public static final String ID;

    /**
     * Each part stays null until its setter is called, and fromNode leaves a part null when no
     * child carries its name.
     */
    private Header header;
    private Body body;
    /**
     * fromNode never sets this field, so it is only filled through setSection.
     */
    private ComplexNode section;
    private Footer footer;
    private Image2 sidebar;
    private EntryList meta;
    private static final String[] STRINGS;

    // strings are kept XOR-encoded in two packed segments of length-prefixed chunks
    static {
        String[] decoded = new String[8];
        int count = 0;
        // The two segments differ only in the first chunk length (11 or 18) and the XOR base (20
        // or 113), and the second segment's strings land in the table after the first segment's.
        for (int segment = 0; segment < 2; segment++) {
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = segment == 0 ? 11 : 18;
            int base = segment == 0 ? 20 : 113;
            int position = -1;
            while (true) {
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 34;
                            break;
                        case 2:
                            mask = 111;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 44;
                    }
                    // For segment 0 at j = 3 the mask is 41, so the key is 20 ^ 41 = 61.
                    chars[j] = (char) (chars[j] ^ (base ^ mask));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(position);
            }
        }
        STRINGS = decoded;
        ID = STRINGS[2];
    }

    @Override
    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    @Override
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public ComplexNode getSection() {
        return section;
    }

    public void setSection(ComplexNode section) {
        this.section = section;
    }

    @Override
    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    @Override
    public Image2 getSidebar() {
        return sidebar;
    }

    public void setSidebar(Image2 sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public EntryList getMeta() {
        return meta;
    }

    public void setMeta(EntryList meta) {
        this.meta = meta;
    }

    /**
     * The interface requires these three parts, but this class keeps no field for them.
     */
    @Override
    public Appendix getAppendix() {
        return null;
    }

    @Override
    public AttributeMap getIndex2() {
        return null;
    }

    @Override
    public Settings3 getNotes() {
        return null;
    }
    
    public static Container fromNode(Node container) throws Exception {
        String[] flags = ParseFlags.current();
    	Container c = new Container();
        // The root name is enforced only when no parse flags are active.
        if (flags == null && !container.getLocalName().equals(STRINGS[3])) {
            throw new XmlException(STRINGS[5]);
        }
        NodeList children = container.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elem = children.item(i);
            if (flags != null) {
                // with flags set, only the first child is looked at and read as an entry list
                if (elem.getLocalName().equals(STRINGS[4])) {
                    c.setMeta(EntryList.parse(elem));
                }
                // The loop stops here whether or not the first child matched, so every later child
                // is ignored.
                break;
            }
            // Text and comment children have a null local name and are skipped.
            if (elem.getLocalName() != null) {
                // Without flags, the same name that the flagged path reads as an entry list is
                // parsed as a Header instead.
                if (elem.getLocalName().equals(STRINGS[4])) {
                    Header section = Header.fromNode(elem);
                    c.setHeader(section);
                } else if (elem.getLocalName().equals(STRINGS[0])) {
                	Body bd = Body.fromNode(elem);
                	c.setBody(bd);
                } else if (elem.getLocalName().equals(STRINGS[7])) {
                	Footer ft = Footer.fromNode(elem);
                	c.setFooter(ft);
                } else if (elem.getLocalName().equals(STRINGS[6])) {
                	Image2 img = Image2.fromNode(elem);
                	c.setSidebar(img);
                } else if (elem.getLocalName().equals(STRINGS[1])) {
                	EntryList meta = EntryList.parse(elem);
                	c.setMeta(meta);
                }
            }
        }
        return c;
    }
}
