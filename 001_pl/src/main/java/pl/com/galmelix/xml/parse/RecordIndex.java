package pl.com.galmelix.xml.parse;

import pl.com.galmelix.xml.NodeBase;

/**
 * Class for parsing the record index tag
 */
public class RecordIndex extends NodeBase
{
    public final static String name;
    private java.util.ArrayList<Util> items = new java.util.ArrayList<Util>();
    private java.util.HashMap<String, java.util.LinkedList<String>> index3 = new java.util.HashMap<String, java.util.LinkedList<String>>();

    /**
     * Getter for <i>items</i>
     */
    public java.util.ArrayList<Util> getItems()
    {
        return this.items;
    }

    /**
     * Setter for <i>items</i>
     */
    public void setItems(java.util.ArrayList<Util> items)
    {
        this.items = items;
    }

    /**
     * Getter for <i>index3</i>
     */
    public java.util.HashMap<String, java.util.LinkedList<String>> getIndex3()
    {
        return this.index3;
    }

    /**
     * Setter for <i>index3</i>
     */
    public void setIndex(java.util.HashMap<String, java.util.LinkedList<String>> index3)
    {
        this.index3 = index3;
    }

    /**
     * Parses the record index tag node
     */
    public static RecordIndex parse(org.w3c.dom.Node node) throws Exception
    {
        String[] g = Util.getStrings();
        String tagName = node.getLocalName();
        if(!tagName.equals(strings[0]))
        {
            throw new pl.com.galmelix.xml.XmlEngineException(strings[3]);
        }
        RecordIndex object = new RecordIndex();
        java.util.HashMap<String, java.util.LinkedList<String>> index3 = new java.util.HashMap<String, java.util.LinkedList<String>>();
        java.util.ArrayList<Util> items = new java.util.ArrayList<Util>();
        org.w3c.dom.NodeList childNodes = node.getChildNodes();
        int i = 0;
        // with the flag array set, the first pass of each loop skips the bounds check
        boolean firstPass = g != null;
        try
        {
            while(firstPass || i < childNodes.getLength())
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
                    if(tagName.equals(strings[2]))
                    {
                        items.add(Util.parse(childNode));
                    }
                }
                i++;
            }
            object.setItems(items);
            i = 0;
            firstPass = g != null;
            while(firstPass || i < items.size())
            {
                firstPass = false;
                Util item = items.get(i);
                String key = item.getKey();
                java.util.LinkedList<String> list;
                if(g == null && !index3.containsKey(key))
                {
                    list = new java.util.LinkedList<String>();
                }
                else list = (java.util.LinkedList) index3.get(key);
                list.add(item.getValue());
                index3.put(key, list);
                i++;
            }
        }
        catch(Exception ex)
        {
            throw wrapError(ex);
        }
        object.setIndex(index3);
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
        char partLength = '\u0014';
        int position = -1;
        outer:
        while(true)
        {
            int key = 39;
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
                        mask = 61;
                        break;

                        case 1:
                        mask = 62;
                        break;

                        case 2:
                        mask = 116;
                        break;

                        case 3:
                        mask = 16;
                        break;

                        case 4:
                        mask = 20;
                        break;

                        case 5:
                        mask = 36;
                        break;

                        default:
                        mask = 123;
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
                    partLength = '\u0003';
                    position = -1;
                    break;
                }
                key = 49;
                part = encoded.substring(++position, position + partLength);
                mode = 0;
            }
        }

        strings = strs;
        name = strings[1];
    }
}
