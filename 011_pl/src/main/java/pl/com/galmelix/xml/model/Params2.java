/*
 * Builds a Params2 from a DOM element by collecting key/value children into a map. The tag names
 * come from a table decoded in the static block, which fills it during class initialization so
 * parse always sees it complete.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Params2 extends XmlNodeBase {

    private HashMap<String, String> entries = new HashMap<String, String>();

    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static Params2 parse(Node n) throws Exception {
        Params2 a;
        // The root must match entry 3 of the table; a null local name here throws
        // NullPointerException from equals.
        if (n.getLocalName().equals(names[3])) {
            a = new Params2();
            HashMap<String, String> h = new HashMap<String, String>();
            NodeList nl = n.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node ni = nl.item(i);
                String ln = ni.getLocalName();
                if (ln != null) {
                    // Only children matching entry 0 are read; non-element children have a null
                    // local name and are skipped above.
                    if (ln.equals(names[0])) {
                        XmlEntry ze = XmlEntry.fromNode(ni);
                        // A repeated key keeps the value from the last matching child.
                        h.put(ze.getKey(), ze.getValue());
                    }
                }
            }
            a.setEntries(h);
        } else {
            // The exception message is entry 2 of the decoded table.
            throw new XmlException(names[2]);
        }
        return a;
    }

    /**
     * Set from entry 1 of the decoded table at the end of the static block.
     */
    public static final String tagKey;

    private static final String[] names;

    // Decodes the obfuscated tag names: two length-prefixed groups, each char xored with a group key and a 7-step table.
    static {
        String[] values = new String[4];
        int count = 0;
        String str = "";
        int ll = str.length();
        int k = 4;
        int j = -1;
        int key = 17;
        boolean secondGroup = false;
        while (true) {
            j++;
            // Cuts the next run of k chars; the char after each run gives the following run's
            // length.
            char[] arr = str.substring(j, j + k).toCharArray();
            int o = 0;
            do {
                int step;
                switch (o % 7) {
                    case 0:
                        step = 75;
                        break;
                    case 1:
                        step = 73;
                        break;
                    case 2:
                        step = 8;
                        break;
                    case 3:
                        step = 103;
                        break;
                    case 4:
                        step = 114;
                        break;
                    case 5:
                        step = 46;
                        break;
                    default:
                        step = 64;
                        break;
                }
                // The mask is key ^ step, with step chosen by position modulo 7; for the first
                // char of the first group it is 17 ^ 75 = 90.
                arr[o] = (char) (arr[o] ^ (key ^ step));
                o++;
            } while (o < arr.length);
            values[count++] = new String(arr).intern();
            j += k;
            if (j < ll) {
                k = str.charAt(j);
                continue;
            }
            // After the first group the loop switches to the second group's string, length and
            // key, and stops once that group is exhausted.
            if (secondGroup) {
                break;
            }
            str = "";
            ll = str.length();
            k = 47;
            j = -1;
            key = 1;
            secondGroup = true;
        }

        names = values;

        tagKey = names[1];
    }
}
