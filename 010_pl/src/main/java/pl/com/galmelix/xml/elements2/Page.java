/*
 * Maps one XML element to a Page object that holds at most one header (an Asn1IssuerName) and one
 * footer (an Asn1Integer), and writes it back out as bytes. A static initializer first fills a
 * private string table; parse and serialize read child names, the error text and tag names from
 * it. parse walks the DOM children and hands the first recognised one to that type's own parse
 * method. serialize asks each present child to serialize itself and splices the returned bytes
 * into a single XmlWriter.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends XmlNodeBase {

    /**
     * Set to strings[0], the same entry serialize passes to writeOpenTag.
     */
    public static final String tagName;
    /**
     * Entry roles as used below: 0 tag name, 1 message for an element with no children, 2 passed
     * to writePrefixed, 3 footer child name, 4 header child name.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Five slots cover both segments together; a segment yielding more chunks than fit throws
        // ArrayIndexOutOfBoundsException during class initialization.
        String[] temp = new String[5];
        int count = 0;
        String s = "";
        int size = s.length();
        char ch = 13;
        int i = -1;
        // Each pass takes a chunk ch characters long starting at ++i, then reads the character
        // just after that chunk as the next chunk length; ch starts at 13, so the first chunk is
        // 13 characters.
        while (true) {
            String substr = s.substring(++i, i + ch);
            char[] chars = substr.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The key depends on position mod 7, so a 13-character chunk uses cases 0 to 6 and
                // then 0 to 5; applying the same XOR again restores the input.
                switch (j % 7) {
                case 0:
                    chars[j] ^= 68 ^ 74;
                    break;
                case 1:
                    chars[j] ^= 68 ^ 91;
                    break;
                case 2:
                    chars[j] ^= 68 ^ 125;
                    break;
                case 3:
                    chars[j] ^= 68 ^ 86;
                    break;
                case 4:
                    chars[j] ^= 68 ^ 8;
                    break;
                case 5:
                    chars[j] ^= 68 ^ 95;
                    break;
                default:
                    chars[j] ^= 68 ^ 107;
                }
            }
            temp[count++] = new String(chars).intern();
            i += ch;
            if (i < size) {
                ch = s.charAt(i);
            } else {
                // Once the first segment runs out, a second segment is read the same way, with a
                // first length of 6 and different left-hand constants, and its entries are
                // appended after the earlier ones.
                s = "";
                size = s.length();
                ch = 6;
                i = -1;
                while (true) {
                    substr = s.substring(++i, i + ch);
                    chars = substr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        switch (j % 7) {
                        case 0:
                            chars[j] ^= 112 ^ 74;
                            break;
                        case 1:
                            chars[j] ^= 112 ^ 91;
                            break;
                        case 2:
                            chars[j] ^= 112 ^ 125;
                            break;
                        case 3:
                            chars[j] ^= 112 ^ 86;
                            break;
                        case 4:
                            chars[j] ^= 112 ^ 8;
                            break;
                        case 5:
                            chars[j] ^= 112 ^ 95;
                            break;
                        default:
                            chars[j] ^= 112 ^ 107;
                        }
                    }
                    temp[count++] = new String(chars).intern();
                    i += ch;
                    if (i < size) {
                        ch = s.charAt(i);
                    } else {
                        break;
                    }
                }
                break;
            }
        }
        strings = temp;
        tagName = strings[0];
    }

    /**
     * Stays null unless parse saw a header child; serialize skips it when null.
     */
    private Asn1IssuerName header;

    private Asn1Integer footer;

    public Asn1IssuerName getHeader() {
        return header;
    }

    public void setHeader(Asn1IssuerName value) {
        header = value;
    }

    public Asn1Integer getFooter() {
        return footer;
    }

    public void setFooter(Asn1Integer value) {
        footer = value;
    }

    /**
     * parse sets at most one of header or footer, because the loop breaks at the first match; for
     * example a header that follows a footer is never read.
     */
    public static Page parse(Node e) throws XmlException {
        Page element = new Page();
        String[] t = Guard.state();
        element.setNode(e);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // When Guard.state() returned null, no child is examined and the result holds only the
            // node.
            if (t == null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (localName == null) {
                continue;
            }
            // parsing stops at the first recognised child
            if (localName.equals(strings[4])) {
                Asn1IssuerName tmpVal = Asn1IssuerName.parse(children.item(i));
                element.setHeader(tmpVal);
                break;
            } else if (children.item(i).getLocalName().equals(strings[3])) {
                Asn1Integer tmpVal = Asn1Integer.parse(children.item(i));
                element.setFooter(tmpVal);
                break;
            }
        }
        // The check uses the raw child count, so a text node counts; an element that holds only
        // whitespace passes and yields a Page with neither field set.
        if (children.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return element;
    }

    /**
     * Output order is the prefixed entry, then header, then footer, then writeOpenTag with
     * tagName; both children receive the same prefix and space.
     */
    public byte[] serialize(String prefix, String space) {
        XmlWriter writer = new XmlWriter(prefix, space);
        String[] t = Guard.state();
        writer.writePrefixed(strings[2], valid);
        // The header is written only when Guard.state() returned non-null, while the footer has no
        // such condition.
        if (t != null && header != null) {
            writer.writeRawBytes(header.serialize(prefix + "", space));
        }
        if (footer != null) {
            writer.writeRawBytes(footer.serialize(prefix + "", space));
        }
        writer.writeOpenTag(strings[0]);
        return writer.getOutput();
    }
}
