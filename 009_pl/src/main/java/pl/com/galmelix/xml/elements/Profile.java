/*
 * Models a node with a header section, which serialize needs, plus an optional footer and sidebar,
 * and converts between a DOM node and serialized bytes. fromNode scans the child elements, hands
 * each one to the parser for its local name and stores the result. serialize writes a leading
 * line, the header, whichever optional parts are set, and a closing tag through one XmlWriter.
 * Element names and the error message come from the names table built by the static initializer,
 * and label is one of those names.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Profile extends AbstractXmlNode {
    public static final String label;
    private Section header;
    private Footer footer;
    private Sidebar sidebar;
    /**
     * Names table read by fixed index in fromNode and serialize, and the source of label, so its
     * entry order must match those indexes.
     */
    private static final String[] names;

    static {
        // unpack the string table: length-prefixed chunks, each xor-masked
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '3';
        int pos = -1;
        int key = 97;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // Each character is XORed with key XOR a mask chosen by its position modulo 7,
                // using this class's own masks and keys.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char after each chunk gives the next chunk's length, and pos moves past it at
            // the top of the loop.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second packed string gets its own length and key; lastPart lets the loop stop
            // once that one is exhausted too.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\n';
            pos = -1;
            key = 31;
            lastPart = true;
        }
        names = decoded;
        label = names[3];
    }

    public Profile() {
        header = null;
        footer = null;
        sidebar = null;
    }

    public Section getHeader() {
        return header;
    }

    public void setHeader(Section header) {
        this.header = header;
    }

    /**
     * header is serialized without a check, so it must be set before calling. footer is written
     * through its build method rather than serialize. Both footer and sidebar are written only
     * when non-null, after the header.
     */
    public byte[] serialize(String indent, String eol) {
        XmlWriter xw = new XmlWriter(indent, eol);
        xw.writePrefixed(names[2], dirty);
        xw.writeRawBytes(header.serialize(indent + "", eol));
        if (footer != null)
            xw.writeRawBytes(footer.build(indent + "", eol));
        if (sidebar != null) {
            xw.writeRawBytes(sidebar.serialize(indent + "", eol));
        }
        xw.writeOpenTag(names[3]);
        return xw.getOutput();
    }

    public static Profile fromNode(Node i)
            throws XmlException {
        Profile r0 = new Profile();
        r0.setNode(i);
        NodeList nodes = i.getChildNodes();
        int cnt = nodes.getLength();

        // Children without a local name are skipped, and each matching element overwrites the
        // field it maps to; with two header elements the later one is kept, and other element
        // names are ignored.
        for (int j = 0; j < cnt; ++j) {
            String nodeName;
            if ((nodeName = nodes.item(j).getLocalName()) == null) {
                continue;
            }
            if (nodeName.equals(names[4]))
                r0.setHeader(Section.parse(nodes.item(j)));
            else if (nodes.item(j).getLocalName().equals(names[5]))
                r0.setFooter(Footer.parse(nodes.item(j)));
            else if (nodeName.equals(names[1]))
                r0.setSidebar(Sidebar.fromNode(nodes.item(j)));
        }
        // Only a node with no child nodes at all is rejected here. Text-only content passes and
        // leaves all three parts null, and a missing header is not checked.
        if (nodes.getLength() == 0)
            throw new XmlException(names[0]);
        return r0;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public Sidebar getSidebar() {
        return sidebar;
    }

    public void setSidebar(Sidebar sidebar) {
        this.sidebar = sidebar;
    }
}
