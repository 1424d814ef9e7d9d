/*
 * Holds an optional Header and Footer for one XML element, built from a DOM node in parse and
 * written back out as bytes in serialize. The static block fills STRINGS once through decode and
 * mask. Parse and serialize both look up tag names by index in that array. Unlike the header and
 * footer bytes, the element's own start and end get scopePrefix, because the children's toXml is
 * given only the namespace and default name.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Footer;
import pl.com.galmelix.xml.document.Header;

public class SectionElement extends XmlNodeBase {
    public static final String elementName;
    private Header header = null;
    private Footer footer = null;
    private static final String[] STRINGS;

    static {
        // The first decode call returns the next free slot, and the second fills the array on from
        // there, giving four entries in total.
        String[] decoded = new String[4];
        int count = decode(decoded, 0, "", '\u0010', 68);
        decode(decoded, count, "", '\f', 90);
        STRINGS = decoded;
        // elementName points to entry 3, the same name serialize passes to writeOpenTag.
        elementName = STRINGS[3];
    }

    public SectionElement() {
        super();
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    @Override
    public byte[] serialize(String scopePrefix, String namespaceUri, String defaultElementName) {
        XmlWriter writer = new XmlWriter(namespaceUri, defaultElementName);
        writer.writePrefixed(scopePrefix + STRINGS[2], valid);
        // Header and footer must both be set; a null in either field throws NullPointerException
        // here or on the next line.
        writer.writeRawBytes(header.toXml(namespaceUri + "", defaultElementName));
        writer.writeRawBytes(footer.toXml(namespaceUri + "", defaultElementName));
        writer.writeOpenTag(scopePrefix + STRINGS[3]);
        return writer.getOutput();
    }

    public static SectionElement parse(Node node, int depth) throws XmlException {
        SectionElement sectionElement = new SectionElement();
        XmlElement[] elements = Registry.getElements();
        sectionElement.setNode(node);
        // Header.parse and Footer.parse receive only the child node, so depth is stored on this
        // element alone.
        sectionElement.setIndex(depth);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        while (index < childNodes.getLength()) {
            // With a null registry, each child with a local name is checked against entry 1 for a
            // Header and then against entry 0 for a Footer; nameless children such as text are
            // skipped, and a later match overwrites an earlier one.
            String localName = childNodes.item(index).getLocalName();
            if (elements != null || localName != null) {
                boolean matches = localName.equals(STRINGS[1]);
                if (elements == null) {
                    if (matches) {
                        sectionElement.setHeader(Header.parse(childNodes.item(index)));
                    }
                    matches = childNodes.item(index).getLocalName().equals(STRINGS[0]);
                }
                if (matches) {
                    sectionElement.setFooter(Footer.parse(childNodes.item(index)));
                }
            }
            ++index;
            // A non-null registry array stops the loop after the first child.
            if (elements != null) break;
        }
        return sectionElement;
    }

    /**
     * Restores the length-prefixed entries of {@code encoded} into {@code target}, starting at
     * {@code index}, and returns the next free index.
     */
    private static int decode(String[] target, int index, String encoded, int firstLength, int key) {
        // firstLength sizes the first entry; after that, one char before each entry gives its
        // length. With firstLength 3 and an encoded string of 3 chars, a char of value 2, then 2
        // chars, two entries are written: position 0 reads 3 chars, moves to 3, reads length 2,
        // steps to 4, reads 2 chars, then 6 reaches the end.
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                // XOR with the same key ^ mask(i) value, applied a second time, gives back the
                // input char.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            // Interning makes equal entries share one String instance.
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return index;
            }
            length = encoded.charAt(position);
        }
    }

    /**
     * Cycles through seven values by position modulo 7; for position 9, 9 % 7 = 2 gives 101, and
     * with key 68 the XOR value is 68 ^ 101 = 33.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 45;
            case 1:
                return 63;
            case 2:
                return 101;
            case 3:
                return 88;
            case 4:
                return 107;
            case 5:
                return 113;
            default:
                return 59;
        }
    }
}
