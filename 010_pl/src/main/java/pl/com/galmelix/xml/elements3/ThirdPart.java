/*
 * Holds an ordered list of Item children. parse collects each direct child element whose local
 * name equals tagNames[0] by delegating to Item.parse. serialize writes a leading part, then each
 * Item's own serialized bytes in list order, then a closing part. The outer writer and every Item
 * get the same namespace prefix and language, and all names come from the static tagNames table.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ThirdPart extends XmlNodeBase {
    public static final String TAG_NAME;
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    /**
     * Accepts any node with a local name and throws XmlException with tagNames[2] otherwise.
     * Non-element children and elements with other names are skipped, while duplicates are all
     * kept in document order, so three matching children give a list of three Items.
     */
    public static ThirdPart parse(Node node) throws Exception {
        int[] flags = Guard.getFlags();
        if (node.getLocalName() != null) {
            ThirdPart thirdPart = new ThirdPart();
            ArrayList<Item> items = new ArrayList<Item>();
            NodeList childNodes = node.getChildNodes();
            for (int index = 0; index < childNodes.getLength(); index++) {
                // When Guard.getFlags() is non-null and the node has children, the method returns
                // before setItems, so items stays null; with no children the loop never runs and
                // an empty list is set.
                if (flags != null) {
                    return thirdPart;
                }
                if (childNodes.item(index).getLocalName() != null || flags != null) {
                    if(childNodes.item(index).getLocalName().equals(tagNames[0])) {
                        items.add(Item.parse(childNodes.item(index)));
                    }
                }
            }
            thirdPart.setItems(items);
            return thirdPart;
        }
        throw new XmlException(tagNames[2]);
    }

    /**
     * items must be non-null, because the for-each loop dereferences it; an empty list writes only
     * the parts before and after the loop. Each Item builds its own writer, and its bytes are
     * copied in with writeRawBytes.
     */
    public byte[] serialize(final String namespacePrefix, final String language) {
        final XmlWriter writer = new XmlWriter(namespacePrefix, language);
        writer.writePrefixed(tagNames[1], valid);
        int[] flags = Guard.getFlags();
        for(Item item : items) {
            writer.writeRawBytes(item.serialize(namespacePrefix, language));
            // A non-null Guard flag stops after the first Item and skips the closing write.
            if(flags != null) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(tagNames[3]);
        return writer.getOutput();
    }

    private static final String[] tagNames;

    // Decodes the obfuscated tag names.
    static {
        // Four entries; TAG_NAME is the last of them, which is also the name serialize writes
        // after the items.
        String[] tmpArray = new String[4];
        int idx = 0;
        String s = "";
        int num = s.length();
        char c = 11;
        int i = -1;
        outer:
        for (; ; ) {
            int j = 117;
            i++;
            String sub = s.substring(i, i + c);
            int mode = -1;
            for (; ; ) {
                char[] cArr = sub.toCharArray();
                int l = cArr.length;
                int y = 0;
                do {
                    cArr[y] = (char) (cArr[y] ^ (j ^ ((y % 7 == 0) ? 114 : (y % 7 == 1) ? 12 : (y % 7 == 2) ? 104 : (y % 7 == 3) ? 31 : (y % 7 == 4) ? 104 : (y % 7 == 5) ? 121 : 23)));
                    y++;
                } while (y < l);
                String xmlTag = new String(cArr).intern();
                switch (mode) {
                    case 0: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            break;
                        }
                        break outer;
                    }
                    default: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            continue outer;
                        }
                        s = "";
                        num = s.length();
                        c = 28;
                        i = -1;
                        break;
                    }
                }
                // Once the first string is exhausted, j becomes 122, the key for the second
                // string's runs.
                j = 122;
                i++;
                sub = s.substring(i, i + c);
                mode = 0;
            }
        }
        tagNames = tmpArray;
        TAG_NAME = tagNames[3];
    }
}
