/*
 * Builds a Headers object from a DOM element. parse checks the element's local name against a tag
 * in lookups, then copies the key and value of each matching child, read through
 * XmlEntry.fromNode, into a new map. The static block fills lookups when the class loads, so parse
 * and ROOT_TAG both depend on it.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class Headers extends XmlElement {
    /**
     * Starts empty; parse builds a separate map and sets it, instead of adding to this one.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Index 0 is the child tag matched, 1 the expected element name, 2 the root tag and 3 the
     * XmlException message.
     */
    private static final String[] lookups;
    public static final String ROOT_TAG;

    public HashMap<String, String> getHeaders() { return headers; }

    public void setHeaders(HashMap<String, String> headers) { this.headers = headers; }

    public static Headers parse(Node node) throws Exception {
        // The element itself must have a non-null local name, because equals is called on it
        // directly.
        if (!node.getLocalName().equals(lookups[1])) {
            throw new XmlException(lookups[3]);
        }

        Headers headers = new Headers();
        HashMap<String, String> map = new HashMap<>();

        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node childNode = nl.item(i);
            // nodes without a local name (text, comments) are skipped
            if (childNode.getLocalName() != null && childNode.getLocalName().equals(lookups[0])) {
                XmlEntry pe = XmlEntry.fromNode(childNode);
                // A repeated key overwrites the earlier value, so the last child with that key
                // wins.
                map.put(pe.getKey(), pe.getValue());
            }
        }

        headers.setHeaders(map);
        return headers;
    }
    static {
        // decodes the tag names from two encoded sources, chunk by chunk
        String[] reconstituees = new String[4];
        int[] mask = {27, 78, 65, 11, 105, 89, 72};
        int cursor = 0;
        String raw = "";
        int length = "".length();
        int dataLen = 4;
        int key = 74;
        boolean secondSource = false;
        int i = -1;

        while (true) {
            i++;
            char[] restand = raw.substring(i, i + dataLen).toCharArray();

            int decoded = 0;
            do {
                // Each character is XORed with the key combined with a mask entry picked by
                // position modulo 7. The eighth character of a chunk therefore reuses mask[1].
                restand[decoded] = (char) (restand[decoded] ^ (key ^ mask[decoded % 7]));
                decoded++;
            } while (decoded < restand.length);

            reconstituees[cursor++] = (new String(restand)).intern();

            i = i + dataLen;
            if (i < length) {
                // The character right after a chunk holds the next chunk's length, and the i++ at
                // the top of the loop then steps past it.
                dataLen = raw.charAt(i);
                continue;
            }
            if (secondSource) {
                break;
            }
            raw = "";
            length = "".length();
            dataLen = 26;
            key = 7;
            i = -1;
            secondSource = true;
        }

        lookups = reconstituees;

        ROOT_TAG = lookups[2];
    }
}
