/*
 * Builds a Book from a DOM element. parse checks the element's local name against a table of tag
 * names filled once by the static block, then walks the direct children. One kind of child becomes
 * a language-keyed map of Details2 entries and another becomes a StringListElement header.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Book extends XmlNodeBase {
    /**
     * Keyed by Details2.getLanguage(). It stays empty when parse finds no matching child;
     * otherwise parse replaces the whole map instead of adding to it.
     */
    private HashMap<String, Details2> pages = new HashMap<String, Details2>();

    public HashMap<String, Details2> getPages() {
        return pages;
    }

    public void setPages(HashMap<String, Details2> pages) {
        this.pages = pages;
    }

    /**
     * Stays null when the parsed element has no header child; with several such children the last
     * one wins.
     */
    private StringListElement header = null;
    public StringListElement getHeader() {
        return header;
    }


    public void setHeader(StringListElement atr) {
        header = atr;
    }
    /**
     * Both constants are assigned at the end of the static block, from entries 5 and 0 of the
     * decoded table.
     */
    public static final String valueTag;
    public static final String keyTag;

    public static Book parse(Node n) throws Exception {
        Book a = null;
        if (n.getLocalName().equals(strings[2])) {
            a = new Book();
            a.setNode(n);
            NodeList nl = n.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                String ln = nl.item(i).getLocalName();
                // Text, comment and other non-element children report a null local name and are
                // skipped.
                if (ln != null) {
                    if (ln.equals(strings[3])) {
                        HashMap<String, Details2> h = new HashMap<String, Details2>();

                        NodeList ept = nl.item(i).getChildNodes();
                        for (int ii = 0; ii < ept.getLength(); ii++) {
                            String eln = ept.item(ii).getLocalName();
                            if (eln != null) {
                                if (eln.equals(strings[6])) {
                                    Node myNode = ept.item(ii);
                                    Details2 ne = Details2.fromNode(myNode);
                                    // A later entry with the same language replaces an earlier
                                    // one.
                                    h.put(ne.getLanguage(), ne);
                                }
                            }
                        }
                        a.setPages(h);
                    }
                    if (ln.equals(strings[1])) {
                        a.setHeader(StringListElement.parse(nl.item(i)));
                    }
                }
            }
        } else {
            // Any other root element is rejected; the message text comes from entry 4 of the
            // table.
            throw new XmlException(strings[4]);
        }
        return a;
    }

    private static final String[] strings;

    // Decodes the obfuscated tag names: two length-prefixed groups, each char xored with a group key and a 7-step table.
    static {
        String[] values = new String[7];
        int count = 0;
        String str = "";
        int ll = str.length();
        int k = 15;
        int j = -1;
        int key = 33;
        boolean secondGroup = false;
        while (true) {
            j++;
            // Each pass takes a run of k chars. Afterwards the char at the new j gives the length
            // of the next run, so each group string alternates a length char and its payload.
            char[] arr = str.substring(j, j + k).toCharArray();
            int o = 0;
            do {
                int step;
                switch (o % 7) {
                    case 0:
                        step = 10;
                        break;
                    case 1:
                        step = 28;
                        break;
                    case 2:
                        step = 42;
                        break;
                    case 3:
                        step = 80;
                        break;
                    case 4:
                        step = 120;
                        break;
                    case 5:
                        step = 125;
                        break;
                    default:
                        step = 29;
                        break;
                }
                // Each char is xored with key ^ step, with step cycling through seven values by
                // position; for the first char of the first group the mask is 33 ^ 10 = 43.
                arr[o] = (char) (arr[o] ^ (key ^ step));
                o++;
            } while (o < arr.length);
            values[count++] = new String(arr).intern();
            j += k;
            if (j < ll) {
                k = str.charAt(j);
                continue;
            }
            // When the first group is used up, the loop restarts on the second group with its own
            // first length and key; running out of the second group ends the loop.
            if (secondGroup) {
                break;
            }
            str = "";
            ll = str.length();
            k = 21;
            j = -1;
            key = 119;
            secondGroup = true;
        }

        strings = values;

        keyTag = strings[0];
        valueTag = strings[5];
    }

}
