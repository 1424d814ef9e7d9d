/*
 * Maps an XML element to a Layout holding two ordered lists, Section entries and Pane blocks, and
 * converts between that model and bytes. The parse method walks the DOM node's children, hands
 * each recognised element to Section.parse or Pane.parse, and rejects a node with no children or
 * with no recognised child. The serialize method writes a fixed frame around each child's own
 * serialized bytes through one XmlWriter. Tag names and error texts come from a static table that
 * decode fills once at class load.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Layout extends XmlNodeBase {
    /**
     * Returns the live list, so anything a caller adds shows up in getEntryArray and serialize.
     */
    public ArrayList getEntries() {
        return entries;
    }

    public ArrayList getBlocks() {
        return blocks;
    }

    private ArrayList entries = new ArrayList();

    private ArrayList blocks = new ArrayList();

    /**
     * Copies into a typed array; toArray throws ArrayStoreException if any element is not a
     * Section.
     */
    public Section[] getEntryArray() {
        Section[] sects = new Section[entries.size()];
        sects = (Section[]) entries.toArray(sects);
        return sects;
    }

    public Pane[] getBlockArray() {
        Pane[] blocks2 = new Pane[blocks.size()];
        blocks2 = (Pane[]) blocks.toArray(blocks2);
        return blocks2;
    }

    /**
     * Output order is fixed whatever the parsed document order was: the opening text built with
     * the encoding, valid under strings[6], every Section, every Pane, and finally strings[4].
     */
    public byte[] serialize(final String myTag, final String enc) {
        XmlWriter bw = new XmlWriter(myTag, enc);
        final String openingTag = StringUtil.replace(strings[2], strings[3], enc);
        bw.writeText(openingTag, true);
        bw.writePrefixed(strings[6], valid);
        for (final Section section : getEntryArray()) {
            bw.writeRawBytes(section.serialize(myTag + "", enc));
        }
        for (final Pane b : getBlockArray()) {
            bw.writeRawBytes(b.serialize(myTag + "", enc));
        }
        bw.writeOpenTag(strings[4]);
        return bw.getOutput();
    }

    public static Layout parse(final Node node)
        throws XmlException {
        final Layout res = new Layout();
        res.setNode(node);
        final NodeList children = node.getChildNodes();
        // Children are matched by local name only: strings[1] gives a Section and strings[0] a
        // Pane, and any other name is ignored.
        for (int nextMixedChild = 0; nextMixedChild < children.getLength(); nextMixedChild++) {
            final String name = children.item(nextMixedChild).getLocalName();
            // Text, comment and other non-element children have a null local name and are skipped.
            if (name == null) {
                continue;
            }
            if (name.equals(strings[1])) {
                final Section section = Section.parse(children.item(nextMixedChild));
                res.entries.add(section);
            } else if (children.item(nextMixedChild).getLocalName()
                .equals(strings[0])) {
                final Pane p = Pane.parse(children.item(nextMixedChild));
                res.blocks.add(p);
            }
        }
        // Runs after the loop, which does nothing for an empty list, so a childless node fails
        // here with strings[7].
        if (children.getLength() == 0) {
            throw new XmlException(strings[7]);
        }
        // Reached only when children exist but none matched, for example whitespace text alone; at
        // least one Section or Pane is required, else strings[5] is thrown.
        if ((res.getBlockArray().length != 0)
            || (res.getEntryArray().length != 0)) {
            return res;
        }
        throw new XmlException(strings[5]);
    }

    private static final String[] strings;
    public static final String startTag;

    static {
        // The first decode fills from index 0 and returns the next free index, where the second
        // decode continues.
        strings = new String[8];
        int count = decode("", 17, 72, strings, 0);
        decode("", 12, 16, strings, count);
        startTag = strings[4];
    }

    // Decodes consecutive length-prefixed segments; each char is XOR-ed with the key and a position-dependent mask.
    private static int decode(String data, int firstLength, int key, String[] out, int count) {
        // min starts at -1 so the loop-top increment gives 0 for the first segment and later skips
        // each length char; with firstLength 17 the first segment is chars 0–16, char 17 holds the
        // next length, and that segment starts at 18.
        int min = -1;
        int max = firstLength;
        while (true) {
            min++;
            char[] ch = data.substring(min, min + max).toCharArray();
            int pos = 0;
            do {
                // Example: at pos 8 the mask is mask(1) = 105, so the char is XOR-ed with 72 ^
                // 105.
                ch[pos] ^= key ^ mask(pos);
                pos++;
            } while (pos < ch.length);
            out[count++] = new String(ch).intern();
            min += max;
            if (min >= data.length()) {
                return count;
            }
            max = data.charAt(min);
        }
    }

    /**
     * The mask repeats every 7 positions, so pos 7 uses the same value as pos 0.
     */
    private static int mask(int pos) {
        switch (pos % 7) {
        case 0:
            return 5;
        case 1:
            return 105;
        case 2:
            return 107;
        case 3:
            return 45;
        case 4:
            return 126;
        case 5:
            return 11;
        default:
            return 35;
        }
    }
}
