/*
 * Holds an optional Title and Summary for one XML element, built from a DOM node in parse and
 * written back out as bytes in serialize. The static block fills STRINGS once through decode and
 * mask. Both parse and serialize look up tag names by index in that array, so it must be filled
 * before either runs. Serialize writes the element's own start, then the title bytes, then the
 * summary bytes, then the entry shared with elementName.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends XmlNodeBase {
    public static final String elementName;
    protected Title title = null;
    protected Summary summary = null;
    private static final String[] STRINGS;

    static {
        // Both decode calls fill this one array: the first returns the next free slot and the
        // second starts there, so together they fill all four entries.
        String[] decoded = new String[4];
        int count = decode(decoded, 0, "", '\t', 93);
        decode(decoded, count, "", '\t', 111);
        STRINGS = decoded;
        // elementName points to entry 2, the same name serialize passes to writeOpenTag, so the
        // two always agree.
        elementName = STRINGS[2];
    }

    public ContainerElement() {
        super();
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    @Override
    public byte[] serialize(String scopePrefix, String namespaceUri, String defaultElementName) {
        XmlWriter writer = new XmlWriter(namespaceUri, defaultElementName);
        writer.writePrefixed(scopePrefix + STRINGS[0], valid);
        // Title and summary must both be set before serializing; a null in either field throws
        // NullPointerException here or on the next line.
        writer.writeRawBytes(title.serialize(scopePrefix, namespaceUri + "", defaultElementName));
        writer.writeRawBytes(summary.serialize(scopePrefix, namespaceUri + "", defaultElementName));
        writer.writeOpenTag(scopePrefix + STRINGS[2]);
        return writer.getOutput();
    }

    public static ContainerElement parse(Node node, int depth) throws XmlException {
        XmlElement[] elements = Registry.getElements();
        ContainerElement containerElement = new ContainerElement();
        // Children are parsed with the same depth as this node, not depth plus one.
        containerElement.setNode(node);
        containerElement.setIndex(depth);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        while (index < childNodes.getLength()) {
            // When the registry returns null, each child with a local name is checked against
            // entry 1 for a Title and then against entry 3 for a Summary. Children without a local
            // name, such as text, are skipped, and a later match replaces an earlier one.
            String localName = childNodes.item(index).getLocalName();
            if (elements != null || localName != null) {
                boolean matches = localName.equals(STRINGS[1]);
                if (elements == null) {
                    if (matches) {
                        containerElement.setTitle(Title.parse(childNodes.item(index), depth));
                    }
                    matches = childNodes.item(index).getLocalName().equals(STRINGS[3]);
                }
                if (matches) {
                    containerElement.setSummary(Summary.parse(childNodes.item(index), depth));
                }
            }
            ++index;
            // A non-null registry array ends the loop after the first child.
            if (elements != null) break;
        }
        return containerElement;
    }

    /**
     * Restores the length-prefixed entries of {@code encoded} into {@code target}, starting at
     * {@code index}, and returns the next free index.
     */
    private static int decode(String[] target, int index, String encoded, int firstLength, int key) {
        // firstLength gives the first entry's length; after that, one char before each entry holds
        // its length. For example, encoded "ab", a char of value 1, then "c", with firstLength 2,
        // gives two entries: position 0 reads "ab" and moves to 2, length 1 is read there,
        // position steps to 3 and reads "c", then 4 reaches the end and index + 2 is returned.
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                // i restarts at 0 for every entry, so the mask pattern lines up with each entry's
                // first char.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return index;
            }
            length = encoded.charAt(position);
        }
    }

    /**
     * Picks one of seven values by position modulo 7, so the pattern repeats every seven chars;
     * for position 9, 9 % 7 = 2 gives 88, and with key 93 the XOR value is 93 ^ 88 = 5.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 81;
            case 1:
                return 72;
            case 2:
                return 88;
            case 3:
                return 79;
            case 4:
                return 95;
            case 5:
                return 41;
            default:
                return 118;
        }
    }
}
