/*
 * Turns a DOM element into a list of strings. parse checks the element's local name against an
 * entry of tagNames, which the static initializer fills once when the class loads. It then takes
 * the first child's value from each child element whose name matches another entry, and hands the
 * result to setItems. A name mismatch raises XmlException.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class StringList extends XmlNodeHolder {

    /**
     * Starts empty, so getItems returns a list even when parse or setItems never ran.
     */
    private ArrayList<String> items = new ArrayList<>();

    private static final String[] tagNames;
    public static final String listTag;

    public static StringList parse(org.w3c.dom.Node node) throws Exception {
        // If this is non-null and there are children, parse returns before reading any of them, so
        // the list stays empty.
        XmlNodeHolder[] parsers = ElementParser.getParsers();
        if (node.getLocalName().equals(StringList.tagNames[0])) {
            StringList list = new StringList();
            ArrayList<String> items = new ArrayList<>();
            NodeList nodes = node.getChildNodes();
            int i = 0;
            while (i < nodes.getLength()) {
                if (parsers != null) {
                    return list;
                }
                String key = nodes.item(i).getLocalName();
                // Non-element children such as text nodes have a null local name and are skipped.
                if (key != null) {
                    if (key.equals(StringList.tagNames[3])) {
                        // Only the first child's value is kept, so a matching child with no child
                        // node makes item(0) null here.
                        String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                        items.add(value);
                    }
                }
                i++;
            }
            list.setItems(items);
            return list;
        }
        throw new XmlException(tagNames[1]);
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        // Stores the given reference as is, null included.
        this.items = items;
    }

    // decodes the packed tag names
    static {
        // Holds four entries, filled over two passes of the loop; the second pass ends it.
        String[] strArr = new String[4];
        int count = 0;
        String elements = "";
        int length = "".length();
        char ch = '\u0011';
        int i = -1;
        int x = 114;
        boolean second = false;
        while (true) {
            i++;
            char[] cArr = elements.substring(i, i + ch).toCharArray();
            int j = 0;
            do {
                cArr[j] = (char) (cArr[j] ^ (x ^ (j % 7 == 0 ? 46 : j % 7 == 1 ? 14 : j % 7 == 2 ? 51
                        : j % 7 == 3 ? 33 : j % 7 == 4 ? 12 : j % 7 == 5 ? 66 : 121)));
                j++;
            } while (j < cArr.length);
            strArr[count++] = new String(cArr).intern();
            if ((i += ch) < length) {
                ch = elements.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            elements = "";
            length = "".length();
            ch = '\u0011';
            i = -1;
            x = 42;
            second = true;
        }
        tagNames = strArr;
        listTag = StringList.tagNames[2];
    }

}
