package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap extends XmlNodeBase
{
    public static final String elementName;
    private HashMap<String, String> properties;
    
    static {
        // Names are stored as two encoded blocks of length-prefixed segments, each segment XOR-masked
        final String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0003';
        int key = 110;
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
                        mask = 125;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0017';
            position = -1;
            key = 59;
            lastBlock = true;
        }
        names = decoded;
        elementName = PropertyMap.names[2];
    }
    private static final String[] names;
    
    public PropertyMap() {
        this.properties = new HashMap<String, String>();
    }
    
    public HashMap<String, String> getProperties() {
        return this.properties;
    }
    
    public void setProperties(final HashMap<String, String> properties) {
        this.properties = properties;
    }
    
    public static PropertyMap parseProperties(final Node properties) throws Exception {
        final int[] flags = Attribute2.getFlags();
        if (properties.getLocalName().equals(PropertyMap.names[3])) {
            final PropertyMap propertyMap = new PropertyMap();
            final HashMap<String, String> mapProperties = new HashMap<String, String>();
            final NodeList propertiesList = properties.getChildNodes();
            for (int i = 0; i < propertiesList.getLength(); ++i) {
                final Node property = propertiesList.item(i);
                if (flags != null) {
                    return propertyMap;
                }
                if (property.getLocalName() != null && property.getLocalName().equals(PropertyMap.names[0])) {
                    final Attribute2 attribute = Attribute2.parse(property);
                    mapProperties.put(attribute.getKey(), attribute.getValue());
                }
            }
            propertyMap.setProperties(mapProperties);
            return propertyMap;
        }
        throw new XmlException(PropertyMap.names[1]);
    }
}
