/*
 * Turns a DOM element into a Catalog2 that keeps the element, a map of Contact objects keyed by
 * kind and an optional primary SingleNode. A static initializer first rebuilds a seven-entry
 * string table by XOR-decoding length-prefixed chunks, and it assigns keyName and valueName from
 * that table. parse uses entries of the table as the element names it expects. It checks the root
 * name, walks the direct children once, fills the map from one kind of child and the primary from
 * another, and throws XmlException when the root name does not match.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Catalog2 extends XmlNodeBase {
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Entries are stored in decoding order through count, so the index of each entry is fixed
        // by its position in the encoded data.
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0015';
        int pos = -1;
        // Each pass reads a chunk of chunkLength characters just after pos; the character right
        // after that chunk gives the length of the next one, and pos++ skips over it.
        outer: while (true) {
            int key = 3;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int round = key;
                int ready;
                // Both starting states reach the same result: each character is XORed once, and
                // index moves forward until it reaches limit.
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedRound = round;
                        limit = savedLimit;
                        // Once index reaches limit the whole chunk has been transformed, and it is
                        // interned as one table entry.
                        if (savedLimit <= index) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            // Mode -1 marks the first source, read with key 3, and mode 0 marks
                            // the second, read with key 19. When the first source runs out, the
                            // default branch switches to the second source with a first chunk
                            // length of 13.
                            switch (currentMode) {
                                case 0:
                                    {
                                        decoded[count++] = value;
                                        if ((pos += chunkLength) < encodedLength) {
                                            chunkLength = encoded.charAt(pos);
                                            break;
                                        }
                                        // The table and both public constants are published only
                                        // after the second source runs out; break outer then
                                        // leaves the initializer.
                                        strings = decoded;
                                        String[] table = Catalog2.strings;
                                        valueName = table[6];
                                        keyName = table[1];
                                        break outer;
                                    }
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\r';
                                    pos = -1;
                                    break;
                            }
                            key = 19;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int xorKey = round;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetChars = target;
                        int targetIndex = position;
                        int currentKey = xorKey;
                        char original = target[position];
                        int salt;
                        // The salt depends on the character's position mod 7, so the character at
                        // index 9 uses case 2 (30); with key 3 it is XORed with 3 ^ 30 = 29.
                        switch (index % 7) {
                            case 0:
                                salt = 5;
                                break;
                            case 1:
                                salt = 20;
                                break;
                            case 2:
                                salt = 30;
                                break;
                            case 3:
                                salt = 108;
                                break;
                            case 4:
                                salt = 25;
                                break;
                            case 5:
                                salt = 115;
                                break;
                            default:
                                salt = 54;
                                break;
                        }
                        targetChars[targetIndex] = (char) (original ^ (currentKey ^ salt));
                        index++;
                        // The key is 3 or 19, never zero, so each trip through this loop
                        // transforms exactly one character and then returns to the limit check.
                        if (round != 0) {
                            ready = 1;
                            break;
                        }
                        xorKey = round;
                        target = buffer;
                        position = round;
                    }
                }
            }
        }
    }

    public static final String keyName;
    public static final String valueName;

    /**
     * Stays null when no child matches the primary element name.
     */
    private SingleNode primary = null;

    private HashMap<String, Contact> items;

    {
        items = new HashMap<>();
    }

    public HashMap<String, Contact> getItems() {
        return items;
    }

    public void setItems(HashMap<String, Contact> items) {
        this.items = items;
    }

    public SingleNode getPrimary() {
        return primary;
    }

    public void setPrimary(SingleNode primary) {
        this.primary = primary;
    }

    /**
     * The root must match strings[0]. Each direct child is checked separately against the
     * container name and the primary name.
     */
    public static Catalog2 parse(Node node) throws Exception {
        XmlNodeBase[] genericSiblings = XmlNodeBase.getRegistry();

        if(node.getLocalName().equals(strings[0])) {
            Catalog2 root = new Catalog2();
            root.setNode(node);
            NodeList childNodes = node.getChildNodes();
            for(int i = 0; i < childNodes.getLength(); i++) {
                String localName = childNodes.item(i).getLocalName();
                // Text and other non-element children report a null local name and are skipped
                // here, which also protects the equals calls below.
                if (localName == null) {
                    continue;
                }
                // Each container child builds a new map and replaces the previous one, so only the
                // last container counts. Within it, a repeated kind overwrites the earlier
                // Contact.
                if (localName.equals(strings[4])) {
                    HashMap<String, Contact> map = new HashMap<>();
                    NodeList list = childNodes.item(i).getChildNodes();
                    for(int j = 0; j < list.getLength(); j++) {
                        Node childNode = list.item(j);
                        String childName = childNode.getLocalName();
                        if (childName != null && childName.equals(strings[5])) {
                            Contact contact = Contact.fromNode(childNode);
                            map.put(contact.getKind(), contact);
                        }
                    }
                    root.setItems(map);
                }
                // This check runs on its own after the container check; if several children match,
                // the last one parsed becomes the primary.
                if (childNodes.item(i).getLocalName().equals(strings[3])) {
                    root.setPrimary(SingleNode.parse(childNodes.item(i)));
                }
            }
            return root;
        }
        // Reached only when the root element's local name differs from strings[0].
        throw new XmlException(strings[2]);
    }
}
