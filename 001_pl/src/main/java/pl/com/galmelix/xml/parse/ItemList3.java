/*
 * Turns the children of an item list node into a list of ValueParser items and writes such a list
 * back out as XML bytes. parse rejects a node with no local name, walks its child nodes in order,
 * converts each one whose local name matches a table entry with ValueParser.fromNode, and stores
 * the list on a new object. serialize writes a prefixed entry, then each item's own serialized
 * bytes, then an open tag, and returns the writer's output. Both methods read the same string
 * table, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.parse;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Class for parsing and writing the item list tag
 */
public class ItemList3 extends NodeBase
{
    /**
     * Set from the first entry of the string table during class initialization.
     */
    public final static String name;
    /**
     * Has no initializer, so it stays null until parse or setItems runs, and serialize needs it to
     * be non-null.
     */
    private java.util.ArrayList<ValueParser> items;

    /**
     * Getter for <i>items</i>
     */
    public java.util.ArrayList<ValueParser> getItems()
    {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return this.items;
    }

    /**
     * Setter for <i>items</i>
     */
    public void setItems(java.util.ArrayList<ValueParser> items)
    {
        this.items = items;
    }

    /**
     * Parses the item list tag node
     */
    public static ItemList3 parse(org.w3c.dom.Node node) throws Exception
    {
        // Only whether this is null matters here; it decides the first-pass flag and whether the
        // loop returns.
        String[] g = Util.getStrings();
        String tagName = node.getLocalName();
        // Only a node with no local name is rejected; any named node is accepted whatever its
        // name.
        if(tagName == null)
        {
            throw new pl.com.galmelix.xml.XmlEngineException(strings[1]);
        }
        ItemList3 object = new ItemList3();
        java.util.ArrayList<ValueParser> items = new java.util.ArrayList<ValueParser>();
        org.w3c.dom.NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        int i = 0;
        // with the flag array set, the first child is read before any bounds check
        boolean firstPass = g != null;
        try
        {
            // The index steps through the children, and once it passes the end the collected list
            // is stored. For example, with 3 children, indexes 0 to 2 are examined, and at i == 3
            // the else branch sets items and returns when g is null.
            while(true)
            {
                if(firstPass || i < length)
                {
                    firstPass = false;
                    tagName = childNodes.item(i).getLocalName();
                    org.w3c.dom.Node childNode;
                    // When g is null, children with no local name, such as DOM text nodes, are
                    // skipped before the name comparison.
                    if(g != null || tagName != null)
                    {
                        if(g == null)
                        {
                            tagName = childNodes.item(i).getLocalName();
                        }
                        // Children whose names do not match are ignored, and repeated matches are
                        // all appended in document order.
                        if(tagName.equals(strings[2]))
                        {
                            childNode = childNodes.item(i);
                            items.add(ValueParser.fromNode(childNode));
                        }
                    }
                }
                else
                {
                    object.setItems(items);
                    if(g == null)
                    {
                        return object;
                    }
                }
                i++;
            }
        }
        catch(Exception ex)
        {
            // wrapError hands back the same exception, so the original exception is rethrown.
            throw wrapError(ex);
        }
    }

    /**
     * Serializes node object to XML bytes
     */
    public byte[] serialize(String encoding, String xmlVersion)
    {
        String[] g = Util.getStrings();
        XmlWriter writer = new XmlWriter(encoding, xmlVersion);
        // The prefixed entry is written before any item, and the open tag is written only after
        // all items.
        writer.writePrefixed(strings[3], this.valid);
        java.util.Iterator<ValueParser> iterator = this.items.iterator();
        // with the flag array set, the first item is taken before hasNext is checked
        boolean firstPass = g != null;
        while(true)
        {
            Object current;
            if(firstPass || iterator.hasNext())
            {
                firstPass = false;
                current = iterator.next();
            }
            else
            {
                writer.writeOpenTag(strings[0]);
                current = writer.getOutput();
                if(g == null)
                {
                    return (byte[]) current;
                }
            }
            // Each item's bytes are appended in the list's iteration order.
            writer.writeRawBytes(((ValueParser)current).serialize(encoding, xmlVersion));
        }
    }

    private static java.lang.Exception wrapError(java.lang.Exception ex)
    {
        return ex;
    }

    /**
     * Holds four entries, filled once by the static block below and indexed 0 to 3 by the methods
     * above.
     */
    private final static String[] strings;
    // Decodes the class's string table
    static
    {
        String strs[] = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\n';
        int position = -1;
        outer:
        while(true)
        {
            int key = 85;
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
                        mask = 126;
                        break;

                        case 1:
                        mask = 47;
                        break;

                        case 2:
                        mask = 48;
                        break;

                        case 3:
                        mask = 20;
                        break;

                        case 4:
                        mask = 127;
                        break;

                        case 5:
                        mask = 37;
                        break;

                        default:
                        mask = 31;
                    }
                    // Each character is XORed with the current key combined with a mask that
                    // repeats every 7 positions.
                    data[i] = (char) (data[i] ^ (key ^ mask));
                    i++;
                }
                while(size > i);
                String value = (new String(data)).intern();
                switch(mode)
                {
                    case 0:
                    strs[count++] = value;
                    // The character that follows each part gives the length of the next part,
                    // until the position passes the end.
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
                    partLength = '\t';
                    position = -1;
                    break;
                }
                key = 44;
                part = encoded.substring(++position, position + partLength);
                mode = 0;
            }
        }

        strings = strs;
        name = strings[0];
    }
}
