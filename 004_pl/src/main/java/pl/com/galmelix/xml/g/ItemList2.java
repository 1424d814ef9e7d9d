/*
 * Builds an ItemList2 from a DOM node by collecting each child element whose local name matches
 * one label into a list of ContainerElement objects. The label strings and tagName are produced
 * once in the static initializer by XOR-decoding two encoded parts, and parse relies on labels[0]
 * through labels[2]. Guard.getFlags() controls how far parsing goes: when it returns null, the
 * root name check is skipped and parsing stops early.
 */
package pl.com.galmelix.xml.g;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.ContainerElement;
import pl.com.galmelix.xml.model2.Guard;

public class ItemList2 extends NodeHolder {
    public static final String tagName;
    /**
     * Starts as an empty list, so getSections does not return null unless setSections was given
     * null; parse replaces the list as a whole.
     */
    private ArrayList<ContainerElement> sections = new ArrayList<ContainerElement>();
    /**
     * Filled by the static block; the entry at index 3 also becomes tagName.
     */
    private static final String[] labels;

    static {
        final String[] assemble = new String[4];
        int index = 0;
        String element = "";
        int length = element.length();
        char character = '+';
        int offset = -1;
        char correction = '#';
        boolean lastPart = false;

        // the labels are stored encoded in two parts, each with its own correction
        while (true) {
            offset++;
            // Each chunk's length comes from character: the initial value for the first chunk, and
            // after that the char found right after the previous chunk.
            String part = element.substring(offset, offset + character);
            StringBuilder accumulator = new StringBuilder();
            char[] current = part.toCharArray();
            int capacity = current.length;
            int step = 0;
            do {
                int secret;
                // The key cycles with a period of seven over the position within the chunk, and
                // each char is XORed with both that key and the part's correction, so applying the
                // same keys again gives back the encoded text.
                switch (step % '\007') {
                    case 0:
                        secret = 'f';
                        break;
                    case 1:
                        secret = 19;
                        break;
                    case 2:
                        secret = 'X';
                        break;
                    case 3:
                        secret = '/';
                        break;
                    case 4:
                        secret = '$';
                        break;
                    case 5:
                        secret = 21;
                        break;
                    default:
                        secret = 17;
                        break;
                }
                accumulator.append((char) (current[step] ^ secret ^ correction));
                step++;
            } while (step < capacity);
            // Interning lets these labels be compared by identity with other interned strings as
            // well as by equals.
            String word = accumulator.toString().intern();

            assemble[index++] = word;
            // After skipping past the chunk, offset points at the length char of the next chunk,
            // or past the end of the part.
            offset += character;
            if (offset < length) {
                character = element.charAt(offset);
                continue;
            }
            if (lastPart) {
                labels = assemble;

                tagName = labels[3];
                break;
            }
            // Second part: resets the cursor and switches to its own first length and correction,
            // and decoding keeps filling the same array.
            element = "";
            length = element.length();
            character = '\026';
            offset = -1;
            correction = '\n';
            lastPart = true;
        }
    }

    public ArrayList<ContainerElement> getSections() {
        return sections;
    }

    public void setSections(ArrayList<ContainerElement> sections) {
        this.sections = sections;
    }

    public static ItemList2 parse(Node node) throws Exception {
        // Only tested for null here; the contents of the array are not read.
        int[] cache = Guard.getFlags();
        ItemList2 item = new ItemList2();
        ArrayList<ContainerElement> sections = new ArrayList<ContainerElement>();

        // Rejects a root whose local name differs from labels[1], using labels[0] as the exception
        // message.
        if (cache != null && !node.getLocalName().equals(labels[1])) {
            throw new XmlException(labels[0]);
        }

        NodeList children = node.getChildNodes();
        int index = 0;
        while (index < children.getLength()) {
            Node n = children.item(index);
            // With no flags this returns at the first child, before any section is added or set,
            // so the result keeps its empty initial list.
            if (cache == null) {
                return item;
            }
            // Text and other non-element nodes have a null local name and are skipped; matching
            // children are parsed in document order, with duplicates kept.
            if (n.getLocalName() != null && n.getLocalName().equals(labels[2])) {
                sections.add(ContainerElement.parse(n));
            }
            index++;
        }
        // Installed once, after every child has been examined.
        item.setSections(sections);
        return item;
    }
}
