/*
 * Reads and writes an XML element that carries an optional name attribute and a list of Leaf
 * children. parse collects the children whose local name matches a table entry, and toBytes
 * serializes each one through Leaf.serialize between a start line and a closing line. The prefix
 * from BaseElement changes both directions. When parsing, it reads children from an attribute node
 * and stops after the first child. When writing, it skips the name and the blank line and stops
 * after the first child.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeBase {
    /**
     * This is a raw list, and toBytes casts each entry to Leaf, so only Leaf objects may be stored
     * here.
     */
    private ArrayList children = new ArrayList <> ();
    private String name = null;

    public ArrayList getChildren() {
        return children;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The end line from strings[4], the same string as TAG, is written only when the loop runs to
     * completion. That happens when no prefix is set, or when the child list is empty.
     */
    public byte[] toBytes(String offset, String encoding, String separator){
        XmlWriter writer= new XmlWriter(encoding, separator);
        String prefix = BaseElement.getPrefix();
        writer.writeIndented(offset+strings[0]);
        if (prefix == null) {
            if (name != null) {
                writer.writeAttribute(strings[3], name);
            }
            writer.writeBlankLine(valid);
        }
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                // Each child gets the same offset, encoding and separator, and its bytes are
                // appended unchanged.
                writer.writeRawBytes(((Leaf) children.get(i)).serialize(offset, encoding+"", separator));
                // With a prefix only the first child is written and the closing tag is left out
                if (prefix!=null) return writer.getOutput();
            }
        } writer.writeOpenTag(offset+strings[4]);
        return writer.getOutput();
    }

    public static Item parse(Node node,int index) throws XmlException{
        String valid=BaseElement.getPrefix();
        Item result=new Item();
        result.setNode(node);
        result.setIndex(index);
        // The attribute map is read without a null check, so the node must be one that has
        // attributes, such as an element.
        NamedNodeMap nodeMap=node.getAttributes();
        // Presence is checked on attribute entry 2, while the value stored as name comes from
        // entry 3. With no prefix and no entry-2 attribute, name stays null.
        Node param = nodeMap.getNamedItem(strings[2]);
        Node source = node;
        // With a prefix the children are read from the attribute node
        if (valid != null) {
            source = param;
        } else if (param != null) {
            result.setName(nodeMap.getNamedItem(strings[3]).getNodeValue());
        }
        NodeList list = source.getChildNodes();
        String wild;
        try {
            for (int i = 0; i < list.getLength(); i++) {
                wild = list.item(i).getLocalName();
                // Only children whose local name equals strings[1] become Leaf entries, appended
                // in document order.
                if (wild != null || valid != null) {
                    if (wild.equals(strings[1])) {
                        Leaf leaf = Leaf.parse(list.item(i), index);
                        result.children.add(leaf);
                    }
                }
                if(valid!=null) break;
            }
        } catch(Exception err){throw err;}
        return result;
    }
    public final static String TAG;
    private final static String[] strings;

    // Decodes the string table
    static {
        // Builds five entries in order. TAG is entry 4, the same text toBytes writes as its
        // closing line.
        String[] table = new String[5];
        int count = 0;
        char sym = 17;
        String pool = "";
        int poolLength = pool.length();
        int idx = -1;
        int sta = 75;
        int opt = -1;
        while (true) {
            idx++;
            char[] bin = pool.substring(idx, idx + sym).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: key = 4; break;
                    case 1: key = 123; break;
                    case 2: key = 6; break;
                    case 3: key = 30; break;
                    case 4: key = 103; break;
                    case 5: key = 107; break;
                    default: key = 88; break;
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
            sym = 2;
            idx = -1;
            sta = 50;
            opt = 0;
        }
        strings = table;
        TAG = strings[4];
    }
}
