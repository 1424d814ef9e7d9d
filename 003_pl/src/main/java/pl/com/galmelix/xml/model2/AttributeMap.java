/*
 * Builds an AttributeMap from a DOM element by checking the element's local name, walking its
 * direct children and turning each matching child into one key/value pair through
 * ElementParser.parse. The pairs are gathered into a fresh HashMap, which then replaces the
 * instance's default map. The lookup table used for the name checks and the error message, and the
 * public tagName, are filled once by the static initializer, which the JVM runs before parse can
 * be called.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class AttributeMap extends XmlNodeHolder {

    /**
     * Parses this element from XML.
     *
     * @param element - XML node of this element.
     * @return This element.
     */
    public static AttributeMap parse(Node element) throws Exception {
        // A null local name fails here with NullPointerException rather than XmlException, because
        // equals is called on it directly.
        if(!element.getLocalName().equals(lookup[2])) {
            throw new XmlException(lookup[3]);
        }

        AttributeMap v_instance = new AttributeMap();
        HashMap<String, String> attribs = new HashMap<String, String>();
        NodeList childNodes = element.getChildNodes();

        // Children whose local name is null, or that do not match, are skipped; when two children
        // give the same key, the later one wins because HashMap.put overwrites.
        for(int q = 0; q < childNodes.getLength(); q++) {
            Node child = childNodes.item(q);
            String n = child.getLocalName();
            if(n != null && n.equals(lookup[1])) {
                ElementParser ep = ElementParser.parse(child);
                attribs.put(ep.getKey(), ep.getValue());
            }
        }

        // Replaces the field instead of merging, so an element with no matching children yields an
        // empty map.
        v_instance.setAttributes(attribs);
        return v_instance;
    }

    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed; each later length is read as the char value that
        // comes just before that chunk.
        int chunkLength = 23;
        int position = -1;
        int salt = 103;
        boolean lastPart = false;

        // Decodes the lookup strings: XOR-encoded chunks, each following chunk preceded by its length.
        while(true) {
            // Stepping over the length char; starting at -1 makes the first chunk begin at offset
            // 0.
            position++;
            char[] chars = packed
                .substring(position, position + chunkLength)
                .toCharArray();
            int index = 0;
            do {
                int key;
                switch(index % 7) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 73;
                        break;
                    case 5:
                        key = 92;
                        break;
                    default:
                        key = 55;
                        break;
                }
                // The mask is salt ^ key, and key repeats every 7 chars; e.g. index 8 gives 8 % 7
                // = 1, key 66, mask 103 ^ 66 = 37.
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars)
                .intern();

            if((position += chunkLength) < packedLength) {
                chunkLength = packed
                    .charAt(position);
                continue;
            }
            if(lastPart) {
                break;
            }
            // A second source is decoded with its own salt and first length; lastPart makes the
            // loop stop once that source is used up.
            packed = "";
            packedLength = packed.length();
            chunkLength = 23;
            position = (-1);
            salt = 28;
            lastPart = true;
        }

        // decoded has 4 slots, so more than 4 chunks in total would throw
        // ArrayIndexOutOfBoundsException during class initialisation.
        lookup = decoded;
        tagName = decoded[0];
    }

    private HashMap<String, String> attributes = new HashMap<String, String>();

    public HashMap<String, String> getAttributes() { return attributes; }

    public void setAttributes(HashMap<String, String> attributes) { this.attributes = attributes; }

    public static final String tagName;

    private static final String[] lookup;

    /**
     * Hands back the same exception object without wrapping it.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }
}
