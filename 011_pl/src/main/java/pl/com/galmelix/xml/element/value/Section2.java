/*
 * Parses a DOM element into a Section2 that holds an optional Header and an optional Group footer.
 * parse checks the local name and then walks the children. With no TextElement context, it skips
 * nameless nodes, sends children named by entry 1 to Header.parse and children named by entry 4 to
 * Group.parse; a later match overwrites an earlier one. With a context set, it examines only the
 * first child and parses it as the footer when its name matches entry 1. The static block decodes
 * five strings in two runs and then sets TAG.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section2 extends XmlNodeBase {
    
    public static Section2 parse(Node node, int index) throws XmlException {
        XmlNodeBase[] context = TextElement.getContext();
        if (!node.getLocalName().equals(strings[0])) throw new XmlException(strings[2]);
        Section2 section = new Section2();
        section.setNode(node);
        section.setIndex(index);
        NodeList childList = node.getChildNodes();
        // With an empty child list the loop body never runs, and the section is returned with both
        // header and footer null.
        int i = 0;
        while (i < childList.getLength()) {
            String localName = childList.item(i).getLocalName();
            // Without a context, child nodes that have no local name are skipped
            if (context != null || localName != null) {
                boolean matches = localName.equals(strings[1]);
                if (context == null && matches) {
                    // Each child is parsed with the section's own index, not its position in the
                    // child list.
                    section.setHeader(Header.parse(childList.item(i), index));
                } else {
                    if (context == null) {
                        // The name is tested against entry 4 only when there is no context; with a
                        // context, the entry 1 result alone decides the footer.
                        matches = localName.equals(strings[4]);
                    }
                    if (matches) {
                        section.setFooter(Group.parse(childList.item(i), index));
                    }
                }
            }
            i++;
            // With a context, only the first child is read
            if (context != null) {
                break;
            }
        }
        return section;
    }

    /**
     * Both fields stay null when no child matches.
     */
    protected Header header;
    protected Group footer;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Group getFooter() {
        return footer;
    }

    public void setFooter(Group footer) {
        this.footer = footer;
    }
    public static final String TAG;
    /**
     * Five entries: 0 is the expected local name, 1 the header child name, 2 the wrong-name
     * message, 3 TAG and 4 the footer child name.
     */
    private static final String[] strings;

    // Decodes the class's string table
    static {
        // Two runs of the same chunk-and-XOR loop fill one five-slot table. The first run uses key
        // 26; after it ends, the text, length, position and key are reset and the loop continues
        // with key 24.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 8;
        int pos = -1;
        int key = 26;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                // The key is 26 in the first run and 24 in the second, so the same char at the
                // same position decodes differently in each run.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The flag stops the loop after the second run; without it, the reset below would
            // repeat forever.
            if (secondPart) {
                break;
            }
            // pos is reset to -1 so that the next increment starts at 0 in the new text, while
            // count keeps going and fills the remaining slots.
            encoded = "";
            length = encoded.length();
            chunkLength = 8;
            pos = -1;
            key = 24;
            secondPart = true;
        }
        strings = decoded;
        TAG = strings[3];
    }
}
