/*
 * Builds a SectionList from a DOM element by checking its local name, then parsing every direct
 * child that matches the section name with Section.parse. The Sections are added to a new
 * ArrayList in document order, and the list replaces the default one. If any child fails to parse,
 * the exception from Section.parse propagates and no SectionList is returned. The names and the
 * error message come from the lookup table that the static initializer fills.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class SectionList extends XmlNodeHolder {

    /**
     * Parses this element from XML.
     *
     * @param element - XML node of this element.
     * @return This element.
     */
    public static SectionList parse(Node element) throws Exception {
        // Checked before any child work, so a wrong element costs nothing further.
        if(!element.getLocalName().equals(lookup[0])) {
            throw new XmlException(lookup[2]);
        }

        SectionList v_instance = new SectionList();
        ArrayList<Section> list = new ArrayList<Section>();
        NodeList childNodes = element.getChildNodes();

        // Non-element children, which have a null local name, and children with other names are
        // ignored; duplicates are all kept, unlike Section's single header and footer.
        for(int q = 0; q < childNodes.getLength(); q++) {
            Node child = childNodes.item(q);
            String n = child.getLocalName();
            if(n != null && n.equals(lookup[1])) {
                list.add(Section.parse(child));
            }
        }

        // An element with no matching children produces an empty list, not null.
        v_instance.setSections(list);
        return v_instance;
    }

    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 11, and each later length comes from the char
        // value that comes before it.
        int chunkLength = 11;
        int position = -1;
        int salt = 85;
        boolean lastPart = false;

        // Decodes the lookup strings: XOR-encoded chunks, each following chunk preceded by its length.
        while(true) {
            position++;
            char[] chars = packed
                .substring(position, position + chunkLength)
                .toCharArray();
            int index = 0;
            do {
                int key;
                switch(index % 7) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 30;
                        break;
                    case 4:
                        key = 108;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 103;
                        break;
                }
                // E.g. index 7 gives 7 % 7 = 0, key 100, so the mask is 85 ^ 100 = 49.
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars)
                .intern();

            if((position += chunkLength) < packedLength) {
                chunkLength = packed
                    .charAt(position);
                continue;
            }
            if(lastPart) {
                break;
            }
            // The second source starts with a 40-char chunk and salt 126; lastPart stops the loop
            // once it is exhausted.
            packed = "";
            packedLength = packed.length();
            chunkLength = 40;
            position = (-1);
            salt = 126;
            lastPart = true;
        }

        // Indexes 0 to 2 serve parse, and index 3 becomes the public tagName.
        lookup = decoded;
        tagName = decoded[3];
    }

    private ArrayList<Section> sections = new ArrayList<Section>();

    public ArrayList<Section> getSections() { return sections; }

    public void setSections(ArrayList<Section> sections) { this.sections = sections; }

    public static final String tagName;

    private static final String[] lookup;

    /**
     * Passes the exception through unchanged.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }
}
