/*
 * Builds a Section from a DOM element: after the local-name check, it scans the direct children
 * and passes those matching one lookup name to Header.parse and those matching another to
 * Footer.parse. The results go through the setters, so a Section keeps at most one header and one
 * footer. A Section is built this way for each matching child of a SectionList. The lookup strings
 * and the public tagName come from the static initializer.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Section extends XmlNodeHolder {

    /**
     * Parses this element from XML.
     *
     * @param element - XML node of this element.
     * @return This element.
     */
    public static Section parse(Node element) throws Exception {
        // The instance is created before the name check, so a mismatched element throws before
        // anything is returned.
        Section v_instance = new Section();

        if(!element.getLocalName().equals(lookup[3])) {
            throw new XmlException(lookup[4]);
        }

        NodeList childNodes = element.getChildNodes();

        for(int q = 0; q < childNodes.getLength(); q++) {
            Node child = childNodes.item(q);
            String name = child.getLocalName();
            // Text and other non-element children have no local name and are skipped.
            if(name == null) {
                continue;
            }
            if(name.equals(lookup[0])) {
                // A repeated header child overwrites the earlier one, and if there is none the
                // field stays null; the same holds for the footer.
                v_instance.setHeader(Header.parse(child));
            } else
                if(name.equals(lookup[1])) {
                    v_instance.setFooter(Footer.parse(child));
                }
        }

        return v_instance;
    }

    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 18 chars long, and each later chunk's length is the char value just
        // before it.
        int chunkLength = 18;
        int position = -1;
        int salt = 50;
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
                        key = 76;
                        break;
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 25;
                        break;
                    default:
                        key = 46;
                        break;
                }
                // E.g. index 3 uses key 6, so the char is XORed with 50 ^ 6 = 52.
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
            // The second pass uses salt 11 and a first chunk of 10 chars, and lastPart ends the
            // loop when that source runs out.
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            position = (-1);
            salt = 11;
            lastPart = true;
        }

        // Five slots: parse uses indexes 0, 1, 3 and 4, and index 2 becomes tagName.
        lookup = decoded;
        tagName = decoded[2];
    }

    private Header header;
    private Footer footer;

    public Header getHeader() { return header; }

    public void setHeader(Header header) { this.header = header; }

    public Footer getFooter() { return footer; }

    public void setFooter(Footer footer) { this.footer = footer; }

    public static final String tagName;

    private static final String[] lookup;

    /**
     * Returns the argument unchanged.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }
}
