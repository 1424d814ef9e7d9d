/*
 * Maps an XML element to an ordered list of Page objects and back. A static initializer builds a
 * six-entry string table from two segments, decoded the same way as in Page but with its own keys.
 * parse collects every child whose local name matches the page entry, in document order, and
 * delegates each one to Page.parse. serialize writes leading text and a prefixed entry, then each
 * page's own serialized bytes, and finally writeOpenTag with tagName.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PageList extends XmlNodeBase {

    /**
     * Set to strings[4], the entry serialize passes to writeOpenTag; entry 1 names page children
     * and entry 5 is the message for a childless element.
     */
    public static final String tagName;
    private static final String[] strings;

    // decodes the string table
    static {
        // Six slots across both segments; the first chunk is 48 characters long and the second
        // segment starts with a 17-character chunk.
        String[] temp = new String[6];
        int count = 0;
        String s = "";
        int size = s.length();
        char ch = 48;
        int i = -1;
        while (true) {
            String substr = s.substring(++i, i + ch);
            char[] chars = substr.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each character is XORed with a key chosen by its position mod 7, so a
                // 48-character chunk cycles through the seven cases six times and then uses cases
                // 0 to 5.
                switch (j % 7) {
                case 0:
                    chars[j] ^= 110 ^ 20;
                    break;
                case 1:
                    chars[j] ^= 110 ^ 95;
                    break;
                case 2:
                    chars[j] ^= 110 ^ 98;
                    break;
                case 3:
                    chars[j] ^= 110 ^ 70;
                    break;
                case 4:
                    chars[j] ^= 110 ^ 57;
                    break;
                case 5:
                    chars[j] ^= 110 ^ 73;
                    break;
                default:
                    chars[j] ^= 110 ^ 11;
                }
            }
            temp[count++] = new String(chars).intern();
            i += ch;
            if (i < size) {
                ch = s.charAt(i);
            } else {
                // The second segment appends after the first one's entries, using the same
                // position rule with different left-hand constants.
                s = "";
                size = s.length();
                ch = 17;
                i = -1;
                while (true) {
                    substr = s.substring(++i, i + ch);
                    chars = substr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        switch (j % 7) {
                        case 0:
                            chars[j] ^= 127 ^ 20;
                            break;
                        case 1:
                            chars[j] ^= 127 ^ 95;
                            break;
                        case 2:
                            chars[j] ^= 127 ^ 98;
                            break;
                        case 3:
                            chars[j] ^= 127 ^ 70;
                            break;
                        case 4:
                            chars[j] ^= 127 ^ 57;
                            break;
                        case 5:
                            chars[j] ^= 127 ^ 73;
                            break;
                        default:
                            chars[j] ^= 127 ^ 11;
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
        tagName = strings[4];
    }

    /**
     * Starts as an empty ArrayList so parse can add to it directly; getPages returns this live
     * list, so changes made through it show up in serialize.
     */
    private List<Page> pages = new ArrayList<Page>();

    public List<Page> getPages() {
        return pages;
    }

    /**
     * serialize calls pages.size(), so the list set here must not be null.
     */
    public void setPages(List<Page> value) {
        pages = value;
    }

    public byte[] serialize(String prefix, String space) {
        String[] t = Guard.state();
        XmlWriter writer = new XmlWriter(prefix, space);
        // The leading text is built by StringUtil.replace from entries 0 and 2 and the space
        // argument, and is written before any page bytes.
        writer.writeText(StringUtil.replace(strings[0], strings[2], space), true);
        writer.writePrefixed(strings[3], valid);
        for (int i = 0; i < pages.size(); i++) {
            writer.writeRawBytes((pages.get(i)).serialize(prefix, space));
            // With a null Guard.state() result, serialize returns after the first page, leaving
            // out the later pages and the closing writeOpenTag; an empty list never reaches this
            // check.
            if (t == null) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(strings[4]);
        return writer.getOutput();
    }

    public static PageList parse(Node e) throws XmlException {
        PageList element = new PageList();
        String[] t = Guard.state();
        element.setNode(e);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (t == null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (localName == null) {
                continue;
            }
            // Unlike Page.parse there is no break, so every match is added; an XmlException from
            // Page.parse, for example for a childless page element, propagates and no list is
            // returned.
            if (localName.equals(strings[1])) {
                Page tmpVal = Page.parse(children.item(i));
                element.pages.add(tmpVal);
            }
        }
        // A whitespace-only element passes this check and yields an empty page list.
        if (children.getLength() == 0) {
            throw new XmlException(strings[5]);
        }
        return element;
    }
}
