/*
 * Maps an XML element to an ordered list of Row objects; here it only parses and has no serialize
 * method. Its static initializer decodes a three-entry string table from a single segment whose
 * first chunk is 42 characters long. parse keeps every child whose local name equals strings[1]
 * and hands each one to Row.parse in document order.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class RowList extends XmlNodeBase {

    /**
     * Set to strings[2]; entry 0 is the message for a childless element and entry 1 names row
     * children.
     */
    public static final String tagName;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] temp = new String[3];
        int count = 0;
        String s = "";
        int size = s.length();
        char ch = 42;
        int i = -1;
        // Unlike the two-segment tables in Page and PageList, this loop stops as soon as the next
        // chunk start reaches the end of the single string.
        while (true) {
            String substr = s.substring(++i, i + ch);
            char[] chars = substr.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                switch (j % 7) {
                case 0:
                    chars[j] ^= 85 ^ 118;
                    break;
                case 1:
                    chars[j] ^= 85 ^ 25;
                    break;
                case 2:
                    chars[j] ^= 85 ^ 75;
                    break;
                case 3:
                    chars[j] ^= 85 ^ 48;
                    break;
                case 4:
                    chars[j] ^= 85 ^ 30;
                    break;
                case 5:
                    chars[j] ^= 85 ^ 64;
                    break;
                default:
                    chars[j] ^= 85 ^ 53;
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
        strings = temp;
        tagName = strings[2];
    }

    /**
     * Starts empty so parse can add directly; getRows returns this live list, not a copy.
     */
    private List<Row> rows = new ArrayList<Row>();

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> value) {
        rows = value;
    }

    public static RowList parse(Node e) throws XmlException {
        RowList element = new RowList();
        String[] t = Guard.state();
        element.setNode(e);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // When Guard.state() returned null, no child is read and the rows list stays empty.
            if (t == null) {
                break;
            }
            String localName = children.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (localName == null) {
                continue;
            }
            // There is no break, so all matching children are added, and an XmlException from
            // Row.parse propagates to the caller.
            if (localName.equals(strings[1])) {
                Row tmpVal = Row.parse(children.item(i));
                element.rows.add(tmpVal);
            }
        }
        // The raw child count includes text nodes, so whitespace alone avoids this exception and
        // returns an empty list.
        if (children.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return element;
    }
}
