/*
 * Builds a list of Section objects from a DOM element. fromNode checks the element's local name
 * against an entry of the static names table and throws XmlException on a mismatch. It then hands
 * each child whose local name matches another entry to Section.fromNode, keeping document order.
 * The static initializer fills names through decodeBlob and mask before any parsing, and rootTag
 * comes from the same table.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class SectionList extends XmlElement {
    public static final String rootTag;
    private static final String[] names;

    /**
     * Package-private and initially empty, so an early return from fromNode yields an empty list.
     */
    ArrayList<Section> sections = new ArrayList<Section>();

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public static SectionList fromNode(Node node) throws Exception {
        // When this is null, the loop returns at its first iteration, giving an empty SectionList.
        boolean hasElements = Attribute.getElements() != null;
        SectionList sectionList = new SectionList();
        if(node.getLocalName().equals(names[0])) {
            ArrayList<Section> sections = new ArrayList<Section>();
            NodeList nodeList = node.getChildNodes();
            int index = 0;

            while(index < nodeList.getLength()) {
                if(!hasElements) {
                    return sectionList;
                }

                String nodeName = nodeList.item(index).getLocalName();
                // Text nodes have a null local name and are skipped. An exception thrown by
                // Section.fromNode propagates and discards every section parsed so far.
                if(nodeName != null && nodeName.equals(names[3])) {
                    sections.add(Section.fromNode(nodeList.item(index)));
                }

                ++index;
            }

            // The list is replaced only after all children have been parsed.
            sectionList.setSections(sections);
            return sectionList;
        } else {
            throw new XmlException(names[2]);
        }
    }

    static {
        String[] table = new String[4];
        int count = decodeBlob(table, 0, "", '\u0018', 25);
        // Fills the slots after those written by the first call, starting at the returned count.
        decodeBlob(table, count, "", '5', 89);
        names = table;
        rootTag = names[1];
    }

    // Decodes length-prefixed chunks of an obfuscated blob into the string table.
    private static int decodeBlob(String[] target, int count, String data, int firstLength, int key) {
        // Reads length-prefixed chunks and XORs each char with key ^ mask(index). The returned
        // count is the next free table slot.
        int length = firstLength;
        int position = -1;
        while(true) {
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
                index++;
            } while(index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if(position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
        }
    }

    private static int mask(int index) {
        // Cycles with period seven over a chunk's character index.
        switch(index % 7) {
            case 0:
                return 127;
            case 1:
                return 49;
            case 2:
                return 74;
            case 3:
                return 123;
            case 4:
                return 47;
            case 5:
                return 124;
            default:
                return 70;
        }
    }
}
