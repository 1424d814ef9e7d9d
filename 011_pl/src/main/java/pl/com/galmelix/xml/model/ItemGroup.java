package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

@SuppressWarnings("unused")
public class ItemGroup extends XmlNodeBase{
    public static final String TAG;
    public static final String KEY_TAG;
    private static final String[] KEYS;
    private StringListElement child = null;
    private HashMap<String, Details2> items = new HashMap<>();
    public HashMap<String, Details2> getItems() {
        return items;
    }
    public void setItems(HashMap<String, Details2> items) {
        this.items = items;
    }
    public StringListElement getChild() {
        return child;
    }
    public void setChild(StringListElement child) {
        this.child = child;
    }
    public ItemGroup() {}
    public static ItemGroup fromNode(Node node) throws Exception
    {
        int flag = Guard.flag();
        String nodeName = node.getLocalName();
        if (!nodeName.equals(KEYS[1])) {
            throw new XmlException(KEYS[6]);
        }

        ItemGroup item = new ItemGroup();
        item.setNode(node);
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String childName = children.item(i).getLocalName();
            if (flag == 0) {
                // with the flag cleared only the first child is looked at
                if (childName.equals(KEYS[5])) {
                    item.setChild(StringListElement.parse(children.item(i)));
                }
                break;
            }
            if (childName != null && childName.equals(KEYS[5])) {
                HashMap<String, Details2> details = new HashMap<>();

                NodeList  nodeList = children.item(i).getChildNodes();
                for (int j = 0; j < nodeList.getLength(); ++j) {
                    Node n = nodeList.item(j);
                    String name = n.getLocalName();
                    if (name != null && name.equals(KEYS[2])) {
                        Details2 d = Details2.fromNode(n);
                        details.put(d.getLanguage(), d);
                    }
                }
                item.setItems(details);
            }
            if (childName != null && childName.equals(KEYS[0])) {
                item.setChild(StringListElement.parse(children.item(i)));
            }
        }

        return item;
    }

    static
    {
        String[] keys = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0011';
        int position = -1;
        int seed = 28;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each chunk is xor-masked with a repeating seven value key and the block's seed
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the remaining keys come from a second block with its own seed
            secondBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u000f';
            position = -1;
            seed = 12;
        }
        KEYS = keys;
        KEY_TAG = KEYS[4];
        TAG = KEYS[3];
    }


    private static Exception unwrap(Exception ex) {
        return ex;
    }
}
