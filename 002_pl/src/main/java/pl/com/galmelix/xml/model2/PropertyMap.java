/*
 * Builds a string-to-string map from a DOM element. fromNode first checks the element's local name
 * against an entry of the static names table and throws XmlException on a mismatch. It then walks
 * the child nodes and passes each child whose local name matches another entry to
 * XmlEntry.fromNode, storing the key/value pair it returns. The static initializer fills names
 * through decodeBlob and mask before fromNode can run, and rootTag comes from the same table.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap extends XmlElement {
    public static final String rootTag;
    private static final String[] names;

    /**
     * Starts empty, so a PropertyMap returned early from fromNode still holds a non-null, empty
     * map.
     */
    private HashMap<String, String> properties = new HashMap<String, String>();

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public static PropertyMap fromNode(Node node) throws Exception {
        // Read once before the loop. When it is null, the method returns at the first child with
        // the default empty map.
        boolean hasElements = Attribute.getElements() != null;
        PropertyMap propertyMap = new PropertyMap();
        if(node.getLocalName().equals(names[0])) {
            HashMap<String, String> propertyHashMap = new HashMap<String, String>();

            NodeList nodeList = node.getChildNodes();
            int index = 0;

            while(index < nodeList.getLength()) {
                Node childNode = nodeList.item(index);
                if(!hasElements) {
                    return propertyMap;
                }

                String nodeName = childNode.getLocalName();
                // Text and comment children have a null local name and are skipped. A repeated key
                // overwrites the earlier value, so the last entry wins.
                if(nodeName != null && nodeName.equals(names[3])) {
                    XmlEntry propertyEntry = XmlEntry.fromNode(childNode);
                    propertyHashMap.put(propertyEntry.getKey(), propertyEntry.getValue());
                }

                ++index;
            }

            // The map is installed only after every child has been read.
            propertyMap.setProperties(propertyHashMap);
            return propertyMap;
        } else {
            throw new XmlException(names[2]);
        }
    }

    static {
        String[] table = new String[4];
        // The second call continues at the index the first one returned, so the two calls together
        // fill the table.
        int count = decodeBlob(table, 0, "", '\f', 126);
        decodeBlob(table, count, "", ')', 39);
        names = table;
        rootTag = names[1];
    }

    // Decodes length-prefixed chunks of an obfuscated blob into the string table.
    private static int decodeBlob(String[] target, int count, String data, int firstLength, int key) {
        // The first chunk's length is firstLength, and each later length is the char that follows
        // the previous chunk; the position++ at the loop top skips that char. With firstLength 3,
        // chars 0–2 form chunk one, char 3 holds n, and chars 4 to 3+n form chunk two.
        int length = firstLength;
        int position = -1;
        while(true) {
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
                index++;
            } while(index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if(position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
        }
    }

    private static int mask(int index) {
        // The values repeat every seven characters, so index i and i+7 share a mask.
        switch(index % 7) {
            case 0:
                return 11;
            case 1:
                return 76;
            case 2:
                return 85;
            case 3:
                return 5;
            case 4:
                return 101;
            case 5:
                return 107;
            default:
                return 36;
        }
    }
}
