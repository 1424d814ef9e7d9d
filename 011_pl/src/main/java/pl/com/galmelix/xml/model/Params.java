/*
 * Builds a Params object that holds a string-to-string map taken from a DOM element. parse
 * verifies the element's local name, walks its children, and hands each matching child element to
 * Util.parse, storing the key and value it returns; other children are ignored. The tag names used
 * in these comparisons, and the error message, come from TAGS, which the static initializer fills
 * once.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.parse.Util;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Params extends XmlNodeBase {

    private HashMap<String, String> values = new HashMap<>();

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    public static Params parse(Node node) throws Exception {

        if (!node.getLocalName().equals(TAGS[2])) {
            throw new XmlException(TAGS[1]);
        }
        final Params params = new Params();
        HashMap<String, String> hashMap = new HashMap<>();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Children without a local name, such as whitespace text between elements, are
            // skipped.
            if (localName == null)
                continue;
            if (localName.equals(TAGS[3])) {
                Util guard = Util.parse(childNodes.item(i));
                // If keys repeat, the map keeps the value of the last matching child.
                hashMap.put(guard.getKey(), guard.getValue());
            }
        }
        // An element with no matching children still yields a Params with an empty map.
        params.setValues(hashMap);
        return params;
    }

    public static final String TAG_PARAMS;

    private static final String[] TAGS;

    static {
        // Tag names are stored XOR-encoded in two chunks; every segment after the first is prefixed with its length.
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int length = "".length();
        // Both chunks begin with a 17-char segment but use different keys, 10 for the first and 58
        // for the second.
        int shift = 17;
        int key = 10;
        boolean lastChunk = false;
        for (int j = -1; ; ) {
            j++;
            char[] chars = encoded.substring(j, j + shift).toCharArray();
            int j2 = 0;
            do {
                chars[j2] ^= key ^ switch (j2 % 7) {
                    case 0 -> 45;
                    case 1 -> 9;
                    case 2 -> 94;
                    case 3 -> 124;
                    case 4 -> 90;
                    case 5 -> 100;
                    default -> 67;
                };
                j2++;
            } while (j2 < chars.length);
            decoded[index++] = new String(chars).intern();
            // After a segment, j points at the char that holds the next segment's length; once j
            // is past the end, the loop either stops or switches to the second chunk.
            if ((j += shift) < length) {
                shift = encoded.charAt(j);
                continue;
            }
            if (lastChunk)
                break;
            encoded = "";
            length = "".length();
            shift = 17;
            key = 58;
            j = -1;
            lastChunk = true;
        }
        TAGS = decoded;
        // The order of TAGS is fixed by the encoded data, so index 0 here and indexes 1 to 3 in
        // parse must stay aligned with it.
        TAG_PARAMS = TAGS[0];
    }

}
