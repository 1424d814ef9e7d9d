/*
 * Holds an item's three child parts (leaf, sub-group, entry) and converts between a DOM node and
 * bytes. parse walks the node's children, matches each element's local name against entries of the
 * static strings table, and stores the parsed child. toBytes writes the item's start tag, then
 * each child's own bytes in a fixed order, then the tag held in tagName. Both methods index
 * strings, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemElement extends ItemBase {
    public static final String tagName;

    // decodes the obfuscated string table; each block holds length-prefixed pieces and has its own key
    static {
        String[] ar = new String[5];
        String[] blocks = {"", ""};
        char[] firstLengths = {'\u0010', '\u0017'};
        int[] keys = {23, 78};
        int count = 0;
        for (int part = 0; part < blocks.length; part++) {
            String encoded = blocks[part];
            int boundary = encoded.length();
            char step = firstLengths[part];
            int pos = -1;
            while (true) {
                pos++;
                // Each piece is step chars long, starting at pos; pos += step then lands on the
                // char that gives the next piece's length, and the pos++ at the loop top steps
                // past it.
                char[] arr = encoded.substring(pos, pos + step).toCharArray();
                int tmp = 0;
                do {
                    int r;
                    switch (tmp % 7) {
                        case 0:
                            r = 85;
                            break;
                        case 1:
                            r = 76;
                            break;
                        case 2:
                            r = 94;
                            break;
                        case 3:
                            r = 86;
                            break;
                        case 4:
                            r = 70;
                            break;
                        case 5:
                            r = 66;
                            break;
                        default:
                            r = 67;
                            break;
                    }
                    // Each char is XORed with the block's key combined with a constant that
                    // repeats every 7 positions, so position 7 uses the same constant as position
                    // 0.
                    arr[tmp] = (char) (arr[tmp] ^ (keys[part] ^ r));
                    tmp++;
                } while (tmp < arr.length);
                ar[count++] = new String(arr).intern();
                pos += step;
                if (pos >= boundary)
                    break;
                step = encoded.charAt(pos);
            }
        }
        strings = ar;
        // tagName is the fifth decoded piece, the same name toBytes ends the output with.
        tagName = ItemElement.strings[4];
    }

    private static final String[] strings;
    /**
     * All three children stay null until parse finds a matching element or a setter is called.
     */
    private AttributeParser leaf = null;
    private ElementParser subGroup = null;
    private ChapterList entry = null;

    @Override
    public ElementParser getSubGroup() {
        return subGroup;
    }

    @Override
    public void setSubGroup(ElementParser subGroup) {
        this.subGroup = subGroup;
    }

    @Override
    public ChapterList getEntry() {
        return entry;
    }

    @Override
    public void setEntry(ChapterList entry) {
        this.entry = entry;
    }

    @Override
    public AttributeParser getLeaf() {
        return leaf;
    }

    @Override
    public void setLeaf(AttributeParser leaf) {
        this.leaf = leaf;
    }

    public byte[] toBytes(String prefix, String encoding, String lineSeparator) {
        // When t is false, subGroup is left out of the output even if it is set.
        boolean t = Flags.isEnabled();
        XmlWriter xmlWriter = new XmlWriter(encoding, lineSeparator);
        xmlWriter.writeValue(prefix + strings[0], dirty);
        // leaf is used without a null check, so it must be set before toBytes is called; subGroup
        // and entry are optional.
        xmlWriter.writeRawBytes(this.leaf.toBytes(prefix, encoding + "", lineSeparator));
        if (t) {
            if (this.subGroup != null) {
                xmlWriter.writeRawBytes(this.subGroup.toBytes(prefix, encoding + "", lineSeparator));
            }
        }
        if (this.entry != null) {
            // Child bytes are built with the same prefix, encoding and line separator and appended
            // unchanged, so their order here is their order in the output.
            xmlWriter.writeRawBytes(this.entry.toBytes(prefix, encoding + "", lineSeparator));
        }
        xmlWriter.writeOpenTag(prefix + strings[4]);
        return xmlWriter.getOutput();
    }

    public static ItemElement parse(Node node, int index) throws XmlException {
        ItemElement res = new ItemElement();
        res.setNode(node);
        // When b is true every child is visited; otherwise the loop stops after the first child.
        boolean b = Flags.isEnabled();
        res.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            String string;
            do {
                // Text, comment and other non-element children give a null local name and are
                // skipped before equals is called.
                string = nodeList.item(i).getLocalName();
                if (b) {
                    if (string == null)
                        break;
                    string = nodeList.item(i).getLocalName();
                }
                boolean matches = string.equals(strings[2]);
                if (b) {
                    if (matches)
                        res.setLeaf(AttributeParser.parse(nodeList.item(i), index));
                    matches = nodeList.item(i).getLocalName().equals(strings[1]);
                }
                if (b) {
                    if (matches)
                        res.setSubGroup(ElementParser.parse(nodeList.item(i), index));
                    matches = nodeList.item(i).getLocalName().equals(strings[3]);
                }
                if (matches)
                    res.setEntry(ChapterList.parse(nodeList.item(i), index));
            } while (false);
            i++;
            if (!b)
                break;
        }
        return res;
    }
}
