/*
 * Turns one DOM element into a Document2 object. The static initializer decodes a five-slot string
 * table once. parse compares the node's local name, and its children's names, against entries of
 * that table. Matching children go to IntroElement.parse or Section.parse and are stored through
 * the setters, with the caller's index passed unchanged to each nested parse. The value from
 * TextElement.checkStrict decides whether every child is scanned or only the first one.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document2 extends XmlNodeBase {

    public static final String tagName;

    private static final String[] lookup;

    static {
        String[] table = new String[5];
        // The first call returns the next free slot, and the second call starts writing there, so
        // the two decoded runs sit back to back in the one table.
        int count = unpack("", 35, 28, table, 0);
        unpack("", 17, 123, table, count);
        lookup = table;
        tagName = lookup[4];
    }

    /**
     * When the node's local name does not match, this throws XmlException with a message read from
     * the table. Otherwise it returns a new element, and a field stays null for any child kind
     * that is not found.
     */
    public static Document2 parse(Node node, int index) throws XmlException {
        boolean strict = TextElement.checkStrict();
        if (node.getLocalName().equals(lookup[1])) {
            Document2 element = new Document2();
            element.setNode(node);
            element.setIndex(index);
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                String localName = children.item(i).getLocalName();
                // without the flag only the first child is checked
                if (!strict) {
                    if (localName.equals(lookup[3])) {
                        element.setSection(Section.parse(children.item(i), index));
                    }
                    break;
                }
                // Nodes other than elements and attributes, such as text between tags, report a
                // null local name and are skipped here.
                if (localName == null) {
                    continue;
                }
                if (localName.equals(lookup[3])) {
                    element.setIntro(IntroElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[2])) {
                    element.setSection(Section.parse(children.item(i), index));
                }
            }
            return element;
        }
        throw new XmlException(lookup[0]);
    }

    protected IntroElement intro;
    protected Section section;

    public IntroElement getIntro() {
        return this.intro;
    }

    public void setIntro(IntroElement intro) {
        this.intro = intro;
    }

    public Section getSection() {
        return this.section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * Splits a packed string into segments and stores each decoded segment in the table.
     * The first segment's length is given; every later segment is preceded by a char holding its length.
     */
    private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
        // Returns the slot after the last one written. For example, a 6-char input holding 3
        // chars, then a length char of 2, then 2 chars fills slots count and count+1 and returns
        // count+2.
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            table[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            if (pos >= length) {
                return count;
            }
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask depends on the position modulo 7, so it repeats every seven chars. For i =
            // 9, i % 7 is 2, so that char is XORed with key ^ 45.
            switch (i % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static XmlException passThrough(XmlException xmlException) {
        return xmlException;
    }
}
