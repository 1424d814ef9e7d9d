/*
 * Builds a catalog object from a DOM element by walking its children. Each child whose local name
 * matches one message entry is parsed as a Link and added to the list, and a child matching
 * another entry becomes the Header. An element with no children at all is rejected. A static
 * string table, which Link also reads and sets, is cleared when the class loads; once it is
 * non-null, parse skips the children entirely.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Catalog extends AbstractXmlNode
{
    private Header header;
    private List<Link> links;
    /**
     * Static and shared by every Catalog and by Link.parse, so setting it changes all later parse
     * calls.
     */
    private static String[] stringTable;
    /**
     * Filled once by the static initializer: index 2 matches link elements, 0 the header element,
     * and 1 is the empty-element error message.
     */
    private static final String[] messages;
    
    public Catalog() {
        this.header = null;
        this.links = new ArrayList<Link>();
    }
    
    public Header getHeader() {
        return this.header;
    }
    
    public void setHeader(final Header header) {
        this.header = header;
    }
    
    public List<Link> getLinks() {
        return this.links;
    }
    
    public void setLinks(final List<Link> links) {
        this.links = links;
    }
    
    public static Catalog parse(final Node node) throws XmlException {
        final Catalog catalog = new Catalog();
        // Read once before the loop, so a table installed by Link.parse during this call does not
        // stop this call's scan.
        final String[] stringTable = getStringTable();
        catalog.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // an installed string table stops the scan of the children
            if (stringTable != null) {
                break;
            }
            try {
                final String localName = childNodes.item(i).getLocalName();
                if (localName != null) {
                    if (localName.equals(Catalog.messages[2])) {
                        final Link link = Link.parse(childNodes.item(i));
                        catalog.links.add(link);
                    }
                    // Checked independently of the link test; if several children match, the last
                    // one parsed becomes the header.
                    if (childNodes.item(i).getLocalName().equals(Catalog.messages[0])) {
                        catalog.setHeader(Header.parse(childNodes.item(i)));
                    }
                }
            }
            catch (XmlException ex) {
                // wrap returns its argument unchanged, so errors from Link or Header reach the
                // caller as thrown.
                throw wrap(ex);
            }
            ++i;
        }
        try {
            // Whitespace text nodes count as children, so only an element with no child nodes at
            // all fails here.
            if (childNodes.getLength() == 0) {
                throw new XmlException(Catalog.messages[1]);
            }
        }
        catch (XmlException ex2) {
            throw wrap(ex2);
        }
        return catalog;
    }
    
    public static void setStringTable(final String[] stringTable) {
        Catalog.stringTable = stringTable;
    }
    
    public static String[] getStringTable() {
        return Catalog.stringTable;
    }
    
    private static XmlException wrap(final XmlException t) {
        return t;
    }
    
    // decodes the packed message table
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        char chunkLength = '\f';
        // Cleared at class load, so children are read until something installs a table.
        setStringTable((String[]) null);
        int position = -1;
        while (true) {
            ++position;
            // Each chunk's characters are XORed with a key cycling over seven values, and the
            // character after a chunk gives the next chunk's length.
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int step;
                switch (index % 7) {
                    case 0:
                        step = 36;
                        break;
                    case 1:
                        step = 7;
                        break;
                    case 2:
                        step = 106;
                        break;
                    case 3:
                        step = 61;
                        break;
                    case 4:
                        step = 31;
                        break;
                    case 5:
                        step = 68;
                        break;
                    default:
                        step = 28;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (105 ^ step));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }
}
