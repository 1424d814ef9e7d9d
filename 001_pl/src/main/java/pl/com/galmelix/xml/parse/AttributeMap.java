package pl.com.galmelix.xml.parse;

import pl.com.galmelix.xml.NodeBase;

/**
 * Class for parsing the attribute map tag
 */
public class AttributeMap extends NodeBase
{
    public final static String name;
    private java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();

    /**
     * Getter for <i>attributes</i>
     */
    public java.util.HashMap<String, String> getAttributes()
    {
        return this.attributes;
    }

    /**
     * Setter for <i>attributes</i>
     */
    public void setAttributes(java.util.HashMap<String, String> attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Parses the attribute map tag node
     */
    public static AttributeMap parse(org.w3c.dom.Node node) throws Exception
    {
        String[] g = Util.getStrings();
        String tagName = node.getLocalName();
        if(!tagName.equals(strings[1]))
        {
            throw new pl.com.galmelix.xml.XmlEngineException(strings[2]);
        }
        AttributeMap object = new AttributeMap();
        java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();
        org.w3c.dom.NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        int i = 0;
        // with the flag array set, the first child is read before any bounds check
        boolean firstPass = g != null;
        try
        {
            while(firstPass || i < length)
            {
                firstPass = false;
                org.w3c.dom.Node childNode = childNodes.item(i);
                tagName = childNode.getLocalName();
                if(g != null || tagName != null)
                {
                    if(g == null)
                    {
                        tagName = childNode.getLocalName();
                    }
                    if(tagName.equals(strings[0]))
                    {
                        Util item = Util.parse(childNode);
                        attributes.put(item.getKey(), item.getValue());
                    }
                }
                i++;
            }
            object.setAttributes(attributes);
        }
        catch(Exception ex)
        {
            throw wrapError(ex);
        }
        return object;
    }

    private static java.lang.Exception wrapError(java.lang.Exception ex)
    {
        return ex;
    }

    private final static String[] strings;
    // Decodes the class's string table
    static
    {
        String strs[] = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0004';
        int position = -1;
        outer:
        while(true)
        {
            int key = 100;
            String part = encoded.substring(++position, position + partLength);
            int mode = -1;
            while(true)
            {
                char data[] = part.toCharArray();
                int size = data.length;
                int i = 0;
                do
                {
                    int mask;
                    switch(i % 7)
                    {
                        case 0:
                        mask = 48;
                        break;

                        case 1:
                        mask = 24;
                        break;

                        case 2:
                        mask = 35;
                        break;

                        case 3:
                        mask = 31;
                        break;

                        case 4:
                        mask = 119;
                        break;

                        case 5:
                        mask = 35;
                        break;

                        default:
                        mask = 120;
                    }
                    data[i] = (char) (data[i] ^ (key ^ mask));
                    i++;
                }
                while(size > i);
                String value = (new String(data)).intern();
                switch(mode)
                {
                    case 0:
                    strs[count++] = value;
                    if((position += partLength) < encodedLength)
                    {
                        partLength = encoded.charAt(position);
                        break;
                    }
                    break outer;

                    default:
                    strs[count++] = value;
                    if((position += partLength) < encodedLength)
                    {
                        partLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '\'';
                    position = -1;
                    break;
                }
                key = 101;
                part = encoded.substring(++position, position + partLength);
                mode = 0;
            }
        }

        strings = strs;
        name = strings[3];
    }
}
