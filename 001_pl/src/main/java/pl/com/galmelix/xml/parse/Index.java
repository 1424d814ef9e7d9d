/*
 * Parses an element of the expected local name into an Index. The node is stored, the item
 * children of a TAGS[2] child go into a map keyed by language, and a TAGS[5] child is handed to
 * ItemList.parse. The tag names come from the static initializer, so parse can only match names
 * once that block has run; ITEM_TAG and DETAIL_TAG publish two of them.
 */
package pl.com.galmelix.xml.parse;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class Index extends NodeBase {
    
    private static final String[] TAGS;

    /**
     * Keyed by ItemParser.getLanguage(); when two items share a language, the one parsed last
     * stays in the map.
     */
    private HashMap<String, ItemParser> items = new HashMap<String, ItemParser>();

    private ItemList detail = null;

    public HashMap<String, ItemParser> getItems() {
        return items;
    }

    public void setItems(HashMap<String, ItemParser> items) {
        this.items = items;
    }

    public ItemList getDetail() {
        return detail;
    }

    public void setDetail(ItemList detail) {
        this.detail = detail;
    }

    public static Index parse(Node node) throws Exception {
        Index result = new Index();
        
        NodeList child;
        int i;
        
        // A root with any other local name stops parsing with an XmlEngineException whose message
        // is TAGS[3].
        if (node.getLocalName().equals(TAGS[0])) {
            result.setNode(node);
        } else {
            throw new XmlEngineException(TAGS[3]);
        }

        child = node.getChildNodes();
        i = "".length();
        
        for (; i < child.getLength(); i++) {
            String name = child.item(i).getLocalName();
            // getLocalName() is null for text, comment and other non-element children, so they are
            // skipped here.
            if (name == null) {
                continue;
            }
            
            if (name.equals(TAGS[2])) {
                // A new map is built for each matching child, so if the group element occurs more
                // than once, only the last one's items are kept.
                HashMap<String, ItemParser> items = new HashMap<String, ItemParser>();
                
                NodeList childList1 = child.item(i).getChildNodes();
                int j = "".length();
                
                while (j < childList1.getLength()) {
                    
                    Node it = childList1.item(j);
                    name = it.getLocalName();

                    if (name != null && name.equals(TAGS[1])) {
                        ItemParser subitem = ItemParser.fromNode(it);
                        items.put(subitem.getLanguage(), subitem);
                    }
                    j++;
                }
                
                result.setItems(items);
            }

            // This check is separate from the previous branch; a repeated detail child replaces
            // the earlier ItemList.
            if (child.item(i).getLocalName().equals(TAGS[5])) {
                result.setDetail(ItemList.parse(child.item(i)));
            }
        }
        
        return result;
    }
    public static final String ITEM_TAG;
    public static final String DETAIL_TAG;
    
    // decodes the tag names from two packed strings
    static {
        String[] tags = new String[7];
        int idx = 0;
        String base = "";
        int baseLen = base.length();
        char chunkLen = '\n';
        int i = -1;
        int mask = 55;
        boolean secondPart = false;
        // Example: i goes from -1 to 0, chars 0 to 9 form the first name, and i becomes 10. The
        // char at 10 gives the next length, and the next i++ starts that chunk at 11.
        while (true) {
            i++;
            char[] buf = base.substring(i, i + chunkLen).toCharArray();
            int j = 0;
            do {
                // Each char is XORed with the part's mask combined with a key chosen by position
                // modulo 7.
                buf[j] = (char) (buf[j] ^ (mask ^ (j % 7 == 0 ? 72
                        : j % 7 == 1 ? 28
                        : j % 7 == 2 ? 13
                        : j % 7 == 3 ? 77
                        : j % 7 == 4 ? 45
                        : j % 7 == 5 ? 67
                        : 9)));
                j++;
            } while (j < buf.length);
            tags[idx++] = new String(buf).intern();
            if ((i += chunkLen) < baseLen) {
                chunkLen = base.charAt(i);
            } else if (!secondPart) {
                base = "";
                baseLen = base.length();
                chunkLen = '\u0011';
                i = -1;
                mask = 119;
                secondPart = true;
            } else {
                break;
            }
        }
        TAGS = tags;
        ITEM_TAG = TAGS[4];
        DETAIL_TAG = TAGS[6];
    }
}
