/*
 * Turns a DOM element into a string-to-string map: parse checks the element's local name against a
 * decoded tag name, then reads each child element carrying the entry tag through ElementFactory
 * and stores its key and value. The tag names are unpacked once by the static initializer at class
 * load, and elementName exposes one of them. When XmlNodeBase.getRegistry() returns null, parsing
 * stops early and yields an empty map.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PropertyMap extends XmlNodeBase {

    public static final String elementName;

    private HashMap<String, String> entries;

    {
        // Gives every new instance an empty map, so getEntries returns null only after setEntries
        // stored null.
        entries = new HashMap<String, String>();
    }

    /**
     * Returns the field itself, so changes made by the caller show in this object.
     */
    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    /**
     * The map is filled separately and installed only after all children are read, so an exception
     * from ElementFactory.parse leaves no partly built object behind.
     */
    public static PropertyMap parse(Node n) throws Exception {
        XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        // The node must have a local name: a DOM built without namespace awareness gives null
        // here, and the equals call would throw NullPointerException.
        if (n.getLocalName().equals(tagNames[3])) {
            PropertyMap result = new PropertyMap();
            HashMap<String, String> en = new HashMap<String, String>();
            for (int nn = 0; nn < n.getChildNodes().getLength(); nn++) {
                Node x = n.getChildNodes().item(nn);
                if (nodes == null) {
                    // without the node table the map is returned without entries
                    return result;
                }
                // Text, comment and other non-element children have a null local name and are
                // skipped; if two entries share a key, the later one replaces the earlier in the
                // map.
                if (x.getLocalName() != null && x.getLocalName().equals(tagNames[0])) {
                    ElementFactory e = ElementFactory.parse(x);
                    en.put(e.getKey(), e.getValue());
                }
            }
            result.setEntries(en);
            return result;
        } else {
            throw new XmlException(tagNames[2]);
        }
    }

    /**
     * Filled only by the static initializer below; the indices used in parse and for elementName
     * depend on the order in which chunks are decoded.
     */
    private static final String[] tagNames;

    private static Exception wrap(Exception ex) {
        return ex;
    }

    // decodes the packed tag names; each chunk is preceded by its length
    static {
        // Room for four names, so the two blocks together must yield at most four chunks.
        String[] strings = new String[4];
        int stringsi = 0;
        String cstring = "";
        int cstringlen = cstring.length();
        int partlen = 3;
        int salt = 118;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk
        // and later step over each length character: with partlen 3 the first chunk covers indices
        // 0 to 2, index 3 gives the next length and the next chunk starts at 4.
        int offset = -1;
        boolean second = false;
        while (true) {
            offset++;
            char[] sc = cstring.substring(offset, offset + partlen).toCharArray();
            int sci = 0;
            do {
                int key;
                // The key cycles through seven values by position, so index 8 uses the same key as
                // index 1 because 8 % 7 = 1; each character is XORed with salt ^ key.
                switch (sci % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 118;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 57;
                    break;
                default:
                    key = 21;
                    break;
                }
                sc[sci] = (char) (sc[sci] ^ (salt ^ key));
                sci++;
            } while (sci < sc.length);
            strings[stringsi++] = new String(sc).intern();
            offset += partlen;
            if (offset < cstringlen) {
                // The character right after a chunk, read as its numeric value, is the length of
                // the next chunk.
                partlen = cstring.charAt(offset);
                continue;
            }
            // The first time a block runs out the second block is loaded; when the second runs out
            // the loop ends.
            if (second) {
                break;
            }
            // the remaining names are packed in a second block with its own salt
            second = true;
            cstring = "";
            cstringlen = cstring.length();
            partlen = 52;
            salt = 66;
            offset = -1;
        }
        tagNames = strings;
        elementName = tagNames[1];
    }
}
