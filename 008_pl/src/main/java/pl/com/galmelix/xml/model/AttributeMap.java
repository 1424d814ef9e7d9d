/*
 * Builds a string-to-string map from a DOM element. parse checks the element's local name against
 * one of the decoded names, then walks its children, passes each child whose local name matches
 * another decoded name to Attribute2.parse and stores the returned key and value. The names array
 * is filled once by the static initializer, which runs before parse can use it. When
 * Attribute2.getFlags returns non-null, parse returns as soon as it reaches the first child, and
 * the map holds no parsed attributes.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class AttributeMap extends XmlBase
{
    public HashMap<String, String> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes)
    {
        this.attributes = attributes;
    }

    public static AttributeMap parse(Node eNode) throws Exception
    {

        String[] flags = Attribute2.getFlags();

        {
            // An element with the wrong local name stops parsing with an XmlException whose
            // message is names[1].
            if (!eNode.getLocalName().equals(names[2]))
                throw new XmlException(names[1]);
        }
        AttributeMap result = new AttributeMap();
        HashMap<String, String> mAttributes = new HashMap<String, String>();

        NodeList nl = eNode.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node c = nl.item(i);
            if (flags != null)
                return result;

            // Text, comment and other nodes without a namespace-aware local name give null here
            // and are skipped, so the equals call below never runs on null.
            if (c.getLocalName() == null)
                continue;

            if (!c.getLocalName().equals(names[3]))
                continue;

            Node attrNode = c;
            Attribute2 attrib = Attribute2.parse(attrNode);
            // A later child with the same key replaces the earlier value in the map.
            mAttributes.put(attrib.getKey(), attrib.getValue());
        }
        // The map is set only after the loop, so an early return leaves the empty map from the
        // field initializer.
        result.setAttributes(mAttributes);
        return result;
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }

    private HashMap<String, String> attributes = new HashMap<String, String>();
    public static final String      elementName;
    private static final String[] names;

    static
    {
        // Decodes the names used by this class from two encoded tables
        String[] decoded = new String[4];
        int count = 0;
        String table = "";
        int tableLength = table.length();
        int chunkLength = 23;
        int key = 9;
        boolean lastTable = false;
        int pos = -1;
        // Each pass takes chunkLength characters after pos and XORs each one with key ^ mask. The
        // mask cycles through seven constants by position, so position 8 uses the case 1 mask. The
        // character right after the chunk gives the next chunk length.
        for (;;)
        {
            pos++;
            char[] chars = table.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 83;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 32;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < tableLength)
            {
                chunkLength = table.charAt(pos);
                continue;
            }
            // When the first table is used up, the loop restarts on the second table with its own
            // key and first length, and it stops after the second.
            if (lastTable)
                break;
            table = "";
            tableLength = table.length();
            chunkLength = 23;
            key = 115;
            lastTable = true;
            pos = -1;
        }
        // elementName exposes the first decoded entry to other classes.
        names = decoded;
        elementName = names[0];
    }
}
