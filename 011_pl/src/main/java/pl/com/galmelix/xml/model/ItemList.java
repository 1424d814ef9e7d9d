/*
 * Builds an ItemList from a DOM node by collecting, in document order, each child whose local name
 * equals one entry of a static name table, parsing each into a SectionNode. The static initializer
 * fills that table once, before any parse call, and DEFAULT_NAME takes its first entry. A node
 * with no local name is rejected with an XmlException whose message is another table entry.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ItemList extends XmlNodeBase
{
    public static final String DEFAULT_NAME;
    ArrayList<SectionNode> elements;
    private static final String[] names;
    
    /**
     * Returns the stored list itself, so changes made by a caller change this object.
     */
    public ArrayList<SectionNode> getElements() {
        return this.elements;
    }
    
    public void setElements(final ArrayList<SectionNode> elements) {
        this.elements = elements;
    }
    
    public static ItemList parse(final Node node) throws Exception {
        // Text and comment nodes report a null local name, so they fail this check.
        if (node.getLocalName() != null) {
            final ItemList list = new ItemList();
            final ArrayList<SectionNode> elements = new ArrayList<SectionNode>();
            final NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final String localName = childNodes.item(i).getLocalName();
                // Only the local name is compared, so a matching child in any namespace is
                // accepted; whitespace text children have null names and are skipped.
                if (localName != null && localName.equals(ItemList.names[2])) {
                    elements.add(SectionNode.parse(childNodes.item(i)));
                }
            }
            // An element without matching children still gets an empty list rather than null.
            list.setElements(elements);
            return list;
        }
        throw new XmlException(ItemList.names[1]);
    }
    
    // Decodes the obfuscated name table from a length-prefixed segment string.
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String source = "";
        final int length = "".length();
        // Length of the first segment; each later length is read from the char that follows the
        // previous segment.
        char segmentLength = '\t';
        int position = -1;
        final int key = 77;
        while (true) {
            ++position;
            final char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 33;
                        break;
                    }
                    case 1: {
                        mask = 15;
                        break;
                    }
                    case 2: {
                        mask = 5;
                        break;
                    }
                    case 3: {
                        mask = 61;
                        break;
                    }
                    case 4: {
                        mask = 51;
                        break;
                    }
                    case 5: {
                        mask = 39;
                        break;
                    }
                    default: {
                        mask = 26;
                        break;
                    }
                }
                // The effective XOR value is key ^ mask, e.g. at index 0 it is 77 ^ 33 = 108, and
                // it cycles every seven chars.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Leaves position on the next length char, which the ++position at the loop top then
            // steps past.
            position += segmentLength;
            if (position < length) {
                segmentLength = source.charAt(position);
                continue;
            }
            break;
        }
        names = decoded;
        // Must follow the assignment of names, since it reads from that array.
        DEFAULT_NAME = ItemList.names[0];
    }
}
