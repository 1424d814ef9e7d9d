/*
 * Reads an options element of a DOM tree into a string-to-string map. parse checks the element's
 * local name, then turns each matching child element into an Entry and stores that entry's key and
 * value. The tag names it compares against come from TAGS, which the static initializer fills by
 * XOR-unmasking before any parse call can run.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Options extends XmlNodeBase {

    /**
     * getValues returns this live map without copying it, and parse replaces the map as a whole.
     */
    private HashMap<String, String> values = new HashMap<>();

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    public static Options parse(Node node) throws Exception {
        final Options instance = new Options();

        if (!node.getLocalName().equals(TAGS[1])) {
            throw new XmlException(TAGS[3]);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Text, comment and other non-element children have a null local name and are skipped.
            if (localName == null)
                continue;
            if (localName.equals(TAGS[0])) {
                final Entry entry = Entry.parse(childNodes.item(i));
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        instance.setValues(hashMap);
        return instance;
    }


    public static final String TAG_OPTIONS;

    private static final String[] TAGS;

    static {
        // Tag names are stored XOR-encoded in two chunks; every segment after the first is prefixed with its length.
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int length = "".length();
        // This is the length of the first segment, and later segment lengths are read from the
        // string itself.
        int shift = 4;
        int key = 60;
        boolean lastChunk = false;
        for (int j = -1; ; ) {
            j++;
            char[] chars = encoded.substring(j, j + shift).toCharArray();
            int j2 = 0;
            do {
                // Each char is XORed with the chunk key and with a mask chosen by its position
                // modulo 7, so the mask pattern repeats every seven chars.
                chars[j2] ^= key ^ switch (j2 % 7) {
                    case 0 -> 24;
                    case 1 -> 101;
                    case 2 -> 36;
                    case 3 -> 5;
                    case 4 -> 96;
                    case 5 -> 95;
                    default -> 38;
                };
                j2++;
            } while (j2 < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((j += shift) < length) {
                shift = encoded.charAt(j);
                continue;
            }
            if (lastChunk)
                break;
            encoded = "";
            length = "".length();
            // The second chunk starts with its own first-segment length and key, and lastChunk
            // makes the loop stop after it.
            shift = 7;
            key = 85;
            j = -1;
            lastChunk = true;
        }
        TAGS = decoded;
        TAG_OPTIONS = TAGS[2];
    }

}
