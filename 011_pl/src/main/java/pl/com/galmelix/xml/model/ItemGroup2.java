/*
 * Parses an XML element into a list of GroupItem entries, one per child element whose local name
 * matches a table entry. The mode from ModelConfig controls the work. Mode 0 checks the element
 * name and collects the matching children. Any other mode skips the name check and leaves the item
 * list empty. The class only reads XML and has no writer.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ItemGroup2 extends XmlNodeBase {
    /**
     * Starts empty, so a group returned early still has a non-null list.
     */
    private ArrayList<GroupItem> items = new ArrayList<>();

    public ArrayList<GroupItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GroupItem> items) {
        this.items = items;
    }
    public static ItemGroup2 parse(Node node) throws Exception {
        int mode = ModelConfig.getMode();
        // The element name is only checked in the default mode
        if (mode == 0 && !node.getLocalName().equals(strings[0])) {
            // A wrong element name fails with the message from entry 3 before any child is read.
            throw new XmlException(strings[3]);
        }
        ItemGroup2 group = new ItemGroup2();
        // Items are gathered in a local list and installed with setItems only after the loop. An
        // early return therefore leaves the group's own empty list in place.
        ArrayList<GroupItem> items = new ArrayList<GroupItem>();
        NodeList list = node.getChildNodes();
        // With no child nodes the loop does not run, so even a non-zero mode reaches setItems with
        // an empty list.
        for(int i=0;i<list.getLength();i++){
            // Any other mode returns the group without its items
            if (mode != 0) {
                return group;
            }
            // Nodes without a local name are skipped. Matching children are parsed in document
            // order, and other names are ignored.
            if (list.item(i).getLocalName() != null) {
                String tag;
                if ((tag = list.item(i).getLocalName()).
                        equals(strings[2])) {
                    GroupItem item = GroupItem.parse(list.item(i));
                    items.add(item);
                }
            }
        }
        group.setItems(items);
        return group;
    }

    public final static String TAG;
    private final static String[] strings;

    // Decodes the string table
    static {
        // Builds four entries. TAG is entry 1, while the name check in parse compares against
        // entry 0.
        String[] table = new String[4];
        int count = 0;
        char sym = 14;
        String pool = "";
        int poolLength = pool.length();
        int idx = -1;
        int sta = 85;
        int opt = -1;
        while (true) {
            idx++;
            char[] bin = pool.substring(idx, idx + sym).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: key = 82; break;
                    case 1: key = 105; break;
                    case 2: key = 124; break;
                    case 3: key = 14; break;
                    case 4: key = 44; break;
                    case 5: key = 59; break;
                    default: key = 100; break;
                }
                bin[i] = (char) (bin[i] ^ (sta ^ key));
                i++;
            } while (i < bin.length);
            String dec = new String(bin).intern();
            table[count++] = dec;
            idx += sym;
            if (idx < poolLength) {
                sym = pool.charAt(idx);
                continue;
            }
            if (opt == 0) {
                break;
            }
            pool = "";
            poolLength = pool.length();
            sym = 22;
            idx = -1;
            sta = 49;
            opt = 0;
        }
        strings = table;
        TAG = strings[1];
    }

}
