/*
 * Carries the text value of one XML element in the request structure. parse rejects any node whose
 * local name differs from the table's third entry, throwing XmlException with the first entry.
 * Otherwise it keeps the node and its first child's text. encode passes the value to the inherited
 * build under the second entry.
 */
package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class Type extends TransformBase {
    public static final String VALUE_TAG;

    public Type(String v) { this.value = v; }

    public byte[] encode(String rn2, String rn3) {
        return this.build(strings[1], rn2, rn3);
    }

    public Type() {}

    public static Type parse(Node n) throws XmlException {
        if (!n.getLocalName().equals(strings[2])) {
            throw new XmlException(strings[0]);
        }
        Type a = new Type();
        a.setNode(n);
        Node node = n.getChildNodes().item(0);
        // Any kind of first child is accepted: for an element child, getNodeValue returns null,
        // and that null is what passThrough receives.
        if (Request.getContext() == null && node != null) {
            a.setValue(XmlSerializer.passThrough(node.getNodeValue()));
        } else {
            a.setValue("");
        }
        return a;
    }

    // decodes the string table from length-prefixed segments
    static {
        String[] ss = new String[3];
        int i = 0;
        String encoded = "";
        int len = "".length();
        char c = 43;
        int index = -1;
        int kn = 54;
        while (true) {
            index++;
            char[] arr = encoded.substring(index, index + c).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 14; break;
                    case 1: mask = 46; break;
                    case 2: mask = 106; break;
                    case 3: mask = 119; break;
                    case 4: mask = 96; break;
                    case 5: mask = 6; break;
                    default: mask = 71; break;
                }
                arr[k] = (char) (arr[k] ^ (kn ^ mask));
                k++;
            } while (k < arr.length);
            ss[i++] = new String(arr).intern();
            // index now points at the length character for the next segment; once it reaches len
            // the table is complete and the loop ends.
            if ((index += c) < len) {
                c = encoded.charAt(index);
            }
            else {
                break;
            }
        }
        strings = ss;
        VALUE_TAG = ss[2];
    }
    private static final String[] strings;
}
