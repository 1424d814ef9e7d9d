/*
 * Builds a key/value map from a DOM element. parseAttributes checks the element's local name
 * against an entry in the static names table. It then walks the element's direct children and, for
 * each child whose local name matches another entry, parses it with Attribute.parse and stores its
 * key and value. The static block must fill names before elementName or parseAttributes can use
 * them, and a later duplicate key overwrites an earlier one in the HashMap.
 */
package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class AttributeMap extends XmlNodeBase
{
    public static final String elementName;
    /**
     * The getter hands out this live map, so callers' edits change this object, and setAttributes
     * replaces it wholesale.
     */
    private HashMap<String, String> attributes;
    
    static {
        // Names are stored as two encoded blocks of length-prefixed segments, each segment XOR-masked
        final String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = ')';
        // Each character is XORed with key ^ mask, where mask repeats every 7 characters of a
        // segment.
        int key = 29;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            // Interning gives each name its canonical String instance.
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // Once the first block is used up, the second block's settings are loaded a single
            // time, and lastBlock stops the loop after it.
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\f';
            position = -1;
            key = 10;
            lastBlock = true;
        }
        names = decoded;
        elementName = AttributeMap.names[2];
    }
    private static final String[] names;
    
    public AttributeMap() {
        this.attributes = new HashMap<String, String>();
    }
    
    public HashMap<String, String> getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(final HashMap<String, String> attributes) {
        this.attributes = attributes;
    }
    
    public static AttributeMap parseAttributes(final Node attributes) throws Exception {
        final int[] flags = Attribute2.getFlags();
        final AttributeMap attributeMap = new AttributeMap();
        if (!attributes.getLocalName().equals(AttributeMap.names[3])) {
            throw new XmlException(AttributeMap.names[0]);
        }
        final HashMap<String, String> mapAttributes = new HashMap<String, String>();
        final NodeList attributeList = attributes.getChildNodes();
        for (int i = 0; i < attributeList.getLength(); ++i) {
            final Node attribute = attributeList.item(i);
            if (flags != null) {
                return attributeMap;
            }
            // Text, comment and other child nodes have a null local name, so this check skips
            // them.
            if (attribute.getLocalName() != null && attribute.getLocalName().equals(AttributeMap.names[1])) {
                final Attribute attributeX = Attribute.parse(attribute);
                mapAttributes.put(attributeX.getKey(), attributeX.getValue());
            }
        }
        // The map is attached only after the loop, so if Attribute.parse throws, the exception
        // propagates and no partly filled map is returned.
        attributeMap.setAttributes(mapAttributes);
        return attributeMap;
    }
}
