/*
 * Holds one name/value pair read from a DOM element. fromNode takes the value from the element's
 * first child node and the name, lowercased, from one attribute. If that attribute is absent, the
 * name stays empty.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlEntry extends XmlNodeBase {
    private String name;
    private String value;
    
    /**
     * Filled once by the static block below. Index 0 is the exception message and index 1 is the
     * attribute name looked up in fromNode.
     */
    private final static String[]       strings;
    
    static
    {
        // Odszyfrowanie stałych napisowych.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 28;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 64;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (114 ^ mask));
            }
            while (++j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
    /**
     * The name starts empty rather than null, so entries without the name attribute still return a
     * non-null name. The value stays null until it is set.
     */
    public XmlEntry() {
        name = "";
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    
    public static XmlEntry fromNode(Node node) throws Exception {
        // Nodes with no local name, such as those made by DOM Level 1 methods or a parser that is
        // not namespace-aware, are rejected with XmlException.
        if (node.getLocalName() == null)
            throw new XmlException(strings[0]);
        XmlEntry res = new XmlEntry();
        Node attrName = node.getAttributes().getNamedItem(strings[1]);
        // This needs at least one child node: for a childless element, item(0) returns null and
        // this line throws NullPointerException.
        String value = node.getChildNodes().item(0).getNodeValue();
        res.setValue(value);
        // The name is lowercased using the default locale.
        if (attrName != null)
            res.setName(attrName.getNodeValue().toLowerCase());
        return res;
    }
}
