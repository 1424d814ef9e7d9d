/*
 * Reads a DOM element into a string-to-string map. After the element's local name is checked, each
 * direct child with the matching entry name goes to Entry.parse, and its key and value are stored.
 * The map is built in a local variable and set on the result only after every child has been read,
 * so a failure partway through leaves no PropertyMap at all.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap extends XmlBase {

    public static final String tagName;

    /**
     * Starts empty; the getter returns this live map, and setProperties swaps in a new one.
     */
    private HashMap<String, String> properties = new HashMap<>();

    private static final String[] names;

    // Decodes the class's string table
    static {
        String[] decStr_array = new String[4];
        int decStr_array_counter = 0;
        String decStr = "";
        int decStr_shift = decStr.length();
        int decStr_c = 12;
        int decStr_i = -1;
        int decStr_k = 99;
        boolean decStr_second = false;
        while (true) {
            decStr_i++;
            char[] c = decStr.substring(decStr_i, decStr_i + decStr_c).toCharArray();
            int i = 0;
            do {
                int decStr_mask;
                switch (i % 7) {
                    case 0: decStr_mask = 97; break;
                    case 1: decStr_mask = 101; break;
                    case 2: decStr_mask = 53; break;
                    case 3: decStr_mask = 38; break;
                    case 4: decStr_mask = 84; break;
                    case 5: decStr_mask = 53; break;
                    default: decStr_mask = 29; break;
                }
                // Each char is XORed with the pass key combined with a mask that repeats every
                // seven positions.
                c[i] = (char) (c[i] ^ (decStr_k ^ decStr_mask));
                i++;
            } while (i < c.length);
            String s = new String(c).intern();
            decStr_array[decStr_array_counter++] = s;
            decStr_i += decStr_c;
            if (decStr_i < decStr_shift) {
                decStr_c = decStr.charAt(decStr_i);
                continue;
            }
            if (decStr_second) {
                break;
            }
            decStr = "";
            decStr_shift = decStr.length();
            decStr_c = 4;
            decStr_i = -1;
            decStr_k = 34;
            decStr_second = true;
        }
        names = decStr_array;
        // tagName comes from a fixed table slot and is set once when the class loads.
        tagName = names[3];
    }

    public PropertyMap() {
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public static PropertyMap parse(Node node) throws Exception
    {
        PropertyMap map = new PropertyMap();
        Node nd = node;
        
        /**
         * Check if this node is PropertyMap 
         */
        if (nd.getLocalName().equals(names[0])) {
        	
        	HashMap<String, String> hap = new HashMap<>();
        	
            NodeList nl = nd.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++) {
                
            	Node child = nl.item(i);

                String childTagName = child.getLocalName();
                
                // The null test comes first because children that are not elements, such as
                // whitespace text, have no local name.
                if (childTagName!=null && childTagName.equals(names[2])) {
                	
                	Entry e = Entry.parse(child);
                	
                	// A repeated key replaces the earlier value: entries a=1 then a=2 leave a=2.
                	// Being a HashMap, the map keeps no document order.
                	hap.put(e.getKey(), e.getValue());
                	
                }
            }

            map.setProperties(hap);

        } else {
        	throw new XmlException(names[1]);
        }

        return map;
    }
    
}
