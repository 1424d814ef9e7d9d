/*
 * Reads a flat string-to-string map from a DOM element. fromNode checks the element's local name
 * against one constant and parses each child whose local name matches another through
 * KeyValue.fromNode. It puts each key and value into a HashMap that becomes the instance's
 * properties. The constants, including the public MAP_NAME, are built in the static block when the
 * class initializes.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class PropertyMap extends XmlNodeHolder{
    /**
     * Starts empty, so an instance made by the constructor alone reports no properties.
     */
    private HashMap<String,String> properties = new HashMap<>();
    public static final String MAP_NAME;
    private static final String[] STRINGS;

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    // Decodes the string constants used by this class.
    static {
        // Builds four constants with the same chunked XOR loop as the other model classes, but
        // with its own masks, a starting length of 39 and keys 102 then 29.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 39;
        int pos = -1;
        int key = 102;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 4;
            pos = -1;
            key = 29;
            secondPart = true;
        }
        STRINGS = decoded;
        MAP_NAME = STRINGS[1];
    }

        /**
         * The node's local name must be non-null, since equals is called on it directly; a
         * different name throws XmlException carrying the first constant.
         */
        public static PropertyMap fromNode (Node n) throws Exception {
            XmlNodeHolder[] holders;
            holders = ElementParser.loadHolders();
            if (n.getLocalName().equals(STRINGS[3])){
                PropertyMap prm = new PropertyMap();
                HashMap<String,String> mp = new HashMap<>();
                NodeList ls = n.getChildNodes();
                for (int x=0; x < ls.getLength(); x++){
                    Node el = ls.item(x);
                    if (holders != null) {
                        return prm;
                    }
                    // Checking for null first lets text and comment children, which have no local
                    // name, pass without being parsed.
                    if (el.getLocalName() != null && el.getLocalName().equals(STRINGS[2])) {
                        KeyValue kv = KeyValue.fromNode(el);
                        // HashMap.put keeps only the last value for a repeated key: children (a,1)
                        // then (a,2) leave a -> 2, and the map's iteration order is not document
                        // order.
                        mp.put(kv.getKey(), kv.getValue());
                    }
                    if (holders != null) {
                        break;
                    }
                }
                prm.setProperties(mp);
                return prm;
            }else{
                throw new XmlException(STRINGS[0]);
            }

        }
}
