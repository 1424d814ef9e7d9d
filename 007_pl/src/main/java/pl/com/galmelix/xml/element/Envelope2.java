/*
 * Envelope2 holds up to three optional parts plus a list of Signature2 entries, serializes them to
 * XML bytes with XmlWriter and rebuilds itself from a DOM node. Every tag and error text comes
 * from the static tagNames table, which the static initializer fills before any method can run.
 * serialize writes the parts in a fixed order, then the list inside a container element. parse
 * reads the node itself through readNode, then keeps only the first child whose local name it
 * recognises.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends XmlNodeBase {
    /**
     * Set by the static initializer to tagNames[6], the name serialize writes last.
     */
    public static final String rootTag;
    /**
     * Set by the static initializer to tagNames[1], the name wrapped around the Signature2
     * entries.
     */
    public static final String containerTag;

    private FirstPart firstPart;
    private SecondPart secondPart;
    private ThirdPart thirdPart;
    /**
     * Null means serialize writes no container at all, while an empty list still produces the
     * container tags.
     */
    private ArrayList<Signature2> items;
    /**
     * Nine names, looked up by fixed index throughout the class.
     */
    private static final String[] tagNames;

    // Decodes the tag names from two packed strings; each part is prefixed by its length.
    static {
        // count is the next free slot, and each decoded part fills one slot in turn.
        final String[] fields = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 15;
        int pos = -1;
        int key = 32;
        boolean secondPacked = false;
        while (true) {
            // pos starts at -1 or on a length character, so ++pos moves to the first character of
            // the part.
            final char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int i2 = 0;
            do {
                int mask;
                // The mask repeats every seven characters of a part, so the same character decodes
                // differently at different positions.
                switch (i2 % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[i2] = (char) (chars[i2] ^ (key ^ mask));
            } while (++i2 < chars.length);
            final String internedName = new String(chars).intern();
            fields[count++] = internedName;
            // After the part, the character at pos holds the length of the next part, and that
            // character is skipped by the next ++pos.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // When the first string runs out, the loop restarts on the second string with its own
            // first length and key, and running out of the second string ends it.
            if (secondPacked) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 16;
            pos = -1;
            key = 50;
            secondPacked = true;
        }
        tagNames = fields;
        containerTag = tagNames[1];
        rootTag = tagNames[6];
    }

    public byte[] serialize(final String encoding, final String charset) {
        final XmlWriter writer = new XmlWriter(encoding, charset);
        // The parts follow in first, second, third order, and each part is written only when it is
        // set.
        writer.writePrefixed(Envelope2.tagNames[7], valid);
        if (this.firstPart != null) {
            writer.writeValue(this.firstPart.encode(encoding, charset));
        }
        if (this.secondPart != null) {
            writer.writeValue(this.secondPart.encode(encoding, charset));
        }
        if (this.thirdPart != null) {
            writer.writeValue(this.thirdPart.encode(encoding, charset));
        }
        if (this.items != null) {
            writer.writePrefixed(Envelope2.tagNames[1], valid);
            for (int j = 0; j < this.items.size(); ++j) {
                // Null entries are skipped, so the list may hold gaps.
                if (this.items.get(j) != null) {
                    writer.writeValue(this.items.get(j).encode(encoding, charset));
                }
            }
            writer.writeOpenTag(Envelope2.tagNames[1]);
        }
        writer.writeOpenTag(Envelope2.tagNames[6]);
        return writer.getOutput();
    }

    // Only the first recognised child element (and within the list, the first entry) is read.
    public static Envelope2 parse(final Node node) throws XmlException {
        final Envelope2 envelope2 = new Envelope2();
        final NodeList childNodes = node.getChildNodes();
        // A node with no children at all is rejected before readNode runs.
        if (childNodes.getLength() == 0) {
            throw new XmlException(Envelope2.tagNames[3]);
        }
        envelope2.readNode(node);
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final String localName = childNodes.item(i).getLocalName();
            // DOM returns a null local name for non-element children such as text, so those are
            // passed over.
            if (localName == null) {
                continue;
            }
            // Each recognised branch returns at once, so at most one part or the list is ever
            // filled, and later siblings are ignored.
            if (localName.equals(Envelope2.tagNames[2])) {
                final FirstPart firstPart = FirstPart.parse(childNodes.item(i));
                envelope2.setFirstPart(firstPart);
                return envelope2;
            }
            if (childNodes.item(i).getLocalName().equals(Envelope2.tagNames[0])) {
                final SecondPart secondPart = SecondPart.parse(childNodes.item(i));
                envelope2.setSecondPart(secondPart);
                return envelope2;
            }
            if (childNodes.item(i).getLocalName().equals(Envelope2.tagNames[5])) {
                final ThirdPart thirdPart = ThirdPart.parse(childNodes.item(i));
                envelope2.setThirdPart(thirdPart);
                return envelope2;
            }
            if (childNodes.item(i).getLocalName().equals(Envelope2.tagNames[8])) {
                final ArrayList<Signature2> list = new ArrayList<Signature2>();
                if (envelope2.getItems() != null) {
                    list.addAll(envelope2.getItems());
                }
                final NodeList childNodes2 = childNodes.item(i).getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); ++j) {
                    final String childName = childNodes2.item(j).getLocalName();
                    if (childName == null) {
                        continue;
                    }
                    // Only the first matching child is parsed, and the break stops the scan there.
                    if (childNodes2.item(j).getLocalName().equals(Envelope2.tagNames[4])) {
                        final Signature2 signature2 = Signature2.parse(childNodes2.item(j));
                        list.add(signature2);
                        break;
                    }
                }
                // The list is set even when no matching child was found, so the result then has an
                // empty list rather than null.
                envelope2.setItems(list);
                return envelope2;
            }
        }
        // Reached when no child matches, leaving only what readNode read.
        return envelope2;
    }

    public FirstPart getFirstPart() {
        return this.firstPart;
    }

    public void setFirstPart(final FirstPart firstPart) {
        this.firstPart = firstPart;
    }

    public SecondPart getSecondPart() {
        return this.secondPart;
    }

    public void setSecondPart(final SecondPart secondPart) {
        this.secondPart = secondPart;
    }

    public ThirdPart getThirdPart() {
        return this.thirdPart;
    }

    public void setThirdPart(final ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public ArrayList<Signature2> getItems() {
        return this.items;
    }

    public void setItems(final ArrayList<Signature2> items) {
        this.items = items;
    }

    private static XmlException rethrow(final XmlException ex) {
        return ex;
    }
}
