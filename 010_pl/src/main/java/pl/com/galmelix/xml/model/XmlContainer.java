/*
 * Models one XML element with an optional text attribute and up to three optional child elements
 * (header, footer and note), reading it from a DOM node and writing it back as bytes. A static
 * block fills the strings table by running unpack over packed segments, and every tag and
 * attribute name used later is taken from that table by index. Both parse and toBytes first call
 * Registry.getElements(): a null result selects full handling of the attribute and all three
 * children, while a non-null result limits them to the note child and the surrounding tags.
 * toBytes nests each child's own toBytes output between a start tag and a closing tag.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlContainer extends XmlNodeBase {
    /**
     * Set from strings[6], the same entry that the final writeOpenTag call in toBytes uses for the
     * closing tag.
     */
    public static final String rootTag;
    private String text = null;
    private SignatureValue header = null;
    private ItemListElement footer = null;
    private GroupElement2 note = null;

    /**
     * The list of strings used in this class' implementation.
     */
    private static final String[] strings;

    static {
        // Seven slots; the first unpack call returns how many entries it filled, and the second
        // continues from that index, so together they must fill every entry in order.
        String[] decoded = new String[7];
        int count = unpack("", 8, 2, decoded, 0);
        unpack("", 23, 22, decoded, count);
        strings = decoded;
        rootTag = strings[6];
    }

    // Each packed string holds masked segments; every segment after the first is preceded by its length.
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                // Each char is XORed with key ^ mask(k), and because XOR undoes itself the same
                // step maps a decoded char back to its packed form; with key 8 and k = 0, mask
                // gives 81, so the char is XORed with 8 ^ 81 = 89.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            // intern makes each decoded name the canonical String instance for its text.
            out[count++] = new String(chars).intern();
            pos += segmentLength;
            // pos now points just past the segment; at or beyond the end no length char follows,
            // so the running count of filled slots is returned for the next call to start from.
            if (pos >= length) {
                return count;
            }
            // The char at pos is read as the numeric length of the next segment, and the pos++ at
            // the top of the loop then steps over it.
            segmentLength = packed.charAt(pos);
        }
    }

    /**
     * Values repeat every seven positions, so k = 7 gets the same mask as k = 0, which is 81.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 81;
            case 1:
                return 64;
            case 2:
                return 88;
            case 3:
                return 97;
            case 4:
                return 104;
            case 5:
                return 29;
            default:
                return 70;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SignatureValue getHeader() {
        return header;
    }

    public void setHeader(SignatureValue header) {
        this.header = header;
    }

    public ItemListElement getFooter() {
        return footer;
    }

    public void setFooter(ItemListElement footer) {
        this.footer = footer;
    }

    public GroupElement2 getNote() {
        return note;
    }

    public void setNote(GroupElement2 note) {
        this.note = note;
    }

    public byte[] toBytes(String indent, String nsPrefix, String encoding) {
        XmlWriter xw = new XmlWriter(nsPrefix, encoding);
        // A null result selects the full output below; a non-null one skips the attribute,
        // extraContent, header and footer, leaving only note and the tags.
        XmlElement[] elements = Registry.getElements();
        xw.writeIndented(indent + strings[5]);
        // The ternary gives false whenever elements is non-null, so it acts as elements == null &&
        // text != null.
        if(elements == null ? text != null : false) {
            xw.writeAttribute(strings[2], text);
        }
        if(elements == null ? true : false) {
            xw.writeEscaped(extraContent);
        }
        if(elements == null ? header != null : false) {
            // Each child renders itself with the same indent, prefix text and encoding, and its
            // bytes are copied in as they are.
            xw.writeRawBytes(header.toBytes(indent, nsPrefix + "", encoding));
        }
        if(elements == null ? footer != null : false) {
            xw.writeRawBytes(footer.toBytes(indent, nsPrefix + "", encoding));
        }
        if(note != null) {
            xw.writeRawBytes(note.toBytes(indent, nsPrefix + "", encoding));
        }
        xw.writeOpenTag(indent + strings[6]);
        return xw.getOutput();
    }

    /**
     * ix is stored on the new instance and passed unchanged to every child parser.
     */
    public static XmlContainer parse(Node node, int ix) throws XmlException {
        XmlElement[] elements = Registry.getElements();
        XmlContainer root = new XmlContainer();
        root.setNode(node);
        root.setIndex(ix);
        NamedNodeMap nnmap = node.getAttributes();
        // Presence is tested under strings[4], but when it is present the text is read from
        // strings[2]; if it is absent on the null-registry path, text stays null.
        Node attribute = nnmap.getNamedItem(strings[4]);
        Node parent;
        // With a registry result, children are read from the attribute node rather than from the
        // element itself.
        if (elements != null) {
            parent = attribute;
        } else {
            if (attribute != null) {
                root.setText(nnmap.getNamedItem(strings[2]).getNodeValue());
            }
            parent = node;
        }
        NodeList elemNodes = parent.getChildNodes();
        for (int i = 0; i < elemNodes.getLength(); i++) {
            String localName = elemNodes.item(i).getLocalName();
            if (elements == null) {
                // Text and other non-element nodes have null local names, so they are skipped.
                if (localName == null) {
                    continue;
                }
                localName = elemNodes.item(i).getLocalName();
            }
            // One child is tested against several names in turn: strings[1] sets header,
            // strings[0] footer and strings[3] note, and a later matching child replaces an
            // earlier one; with a registry result, a strings[1] match sets note instead.
            boolean matches = localName.equals(strings[1]);
            if (elements == null) {
                if (matches) {
                    root.setHeader(SignatureValue.parse(elemNodes.item(i), ix));
                }
                matches = elemNodes.item(i).getLocalName().equals(strings[0]);
                if (matches) {
                    root.setFooter(ItemListElement.parse(elemNodes.item(i), ix));
                }
                matches = elemNodes.item(i).getLocalName().equals(strings[3]);
            }
            if (matches) {
                root.setNote(GroupElement2.parse(elemNodes.item(i), ix));
            }
            // With a registry result, only the first child node is examined.
            if (elements != null) {
                break;
            }
        }
        return root;
    }
}
