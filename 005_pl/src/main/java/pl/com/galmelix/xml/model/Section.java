/*
 * Turns one DOM element into a Section object holding up to six child parts. The static
 * initializer decodes a nine-slot string table once. parse checks the node's local name against
 * one entry, then sends each child to the LinkElement, CdataElement, CommentElement, NotesElement,
 * TextElement or ExtraElement parser by comparing its name with other entries. Document2.parse
 * builds its section through this method. The value from TextElement.isStrict decides whether
 * every child is scanned or only the first.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {

    public static final String tagName;

    private static final String[] lookup;

    static {
        String[] table = new String[9];
        int count = unpack("", 5, 74, table, 0);
        // The second run starts at the slot count returned by the first, so it fills the table
        // without overwriting.
        unpack("", 20, 8, table, count);
        lookup = table;
        // tagName is the decoded entry at slot 1, which is a different slot from the one parse
        // compares the node's own name against.
        tagName = lookup[1];
    }

    public static Section parse(Node node, int index) throws XmlException {
        boolean strict = TextElement.isStrict();
        if (node.getLocalName().equals(lookup[7])) {
            Section element = new Section();
            element.setNode(node);
            element.setIndex(index);
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                String localName = children.item(i).getLocalName();
                // with the flag set only the first child is checked
                if (strict) {
                    if (localName.equals(lookup[4])) {
                        element.setExtra(ExtraElement.parse(children.item(i), index));
                    }
                    // The break runs whether or not the first child matched, so a first child that
                    // does not match leaves every field null.
                    break;
                }
                if (localName == null) {
                    continue;
                }
                // Each child is tested against the entries in a fixed order and sets at most one
                // field. A name that matches none is ignored, and a later child of the same kind
                // replaces the earlier value.
                if (localName.equals(lookup[4])) {
                    element.setTitle(LinkElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[5])) {
                    element.setSummary(CdataElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[2])) {
                    element.setBody(CommentElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[0])) {
                    element.setNotes(NotesElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[3])) {
                    element.setFooter(TextElement.parse(children.item(i), index));
                } else if (children.item(i).getLocalName().equals(lookup[8])) {
                    element.setExtra(ExtraElement.parse(children.item(i), index));
                }
            }
            return element;
        }
        // Reached only when the node's own local name does not match. The message comes from the
        // table.
        throw new XmlException(lookup[6]);
    }

    /**
     * Each part stays null when no matching child is seen.
     */
    protected LinkElement title;
    protected CdataElement summary;
    protected CommentElement body;
    protected NotesElement notes;
    protected TextElement footer;
    protected ExtraElement extra;

    public LinkElement getTitle() {
        return this.title;
    }

    public void setTitle(LinkElement title) {
        this.title = title;
    }

    public CdataElement getSummary() {
        return this.summary;
    }

    public void setSummary(CdataElement summary) {
        this.summary = summary;
    }

    public CommentElement getBody() {
        return this.body;
    }

    public void setBody(CommentElement body) {
        this.body = body;
    }

    public NotesElement getNotes() {
        return this.notes;
    }

    public void setNotes(NotesElement notes) {
        this.notes = notes;
    }

    public TextElement getFooter() {
        return this.footer;
    }

    public void setFooter(TextElement footer) {
        this.footer = footer;
    }

    public ExtraElement getExtra() {
        return this.extra;
    }

    public void setExtra(ExtraElement extra) {
        this.extra = extra;
    }

    /**
     * Splits a packed string into segments and stores each decoded segment in the table.
     * The first segment's length is given; every later segment is preceded by a char holding its length.
     */
    private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
        // Uses the same segment walk as in Document2: each later segment's length is read from the
        // single char just before it.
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
            // These masks differ from Document2's. For i = 12, i % 7 is 5, so that char is XORed
            // with key ^ 115.
            switch (i % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 81;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 115;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static XmlException passThrough(XmlException xmlException) {
        return xmlException;
    }
}
