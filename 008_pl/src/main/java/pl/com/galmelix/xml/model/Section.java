/*
 * Reads a section element into two parts: a Document2 built from one kind of child and an
 * ItemListNode built from another, each matched by a local name decoded in the static initializer.
 * parse checks the element's own name, then walks its children in order. If several children match
 * the same name, the last one wins, because each match overwrites the field through its setter.
 * When Attribute2.getFlags is non-null, the name check is skipped and only the first child is
 * examined, and it can become the footer through ItemListNode.parseItems.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Section extends XmlBase
{
    public static Section parse(Node targetNode) throws Exception
    {
        String[] flags = Attribute2.getFlags();
        Section section = new Section();

        {
            // The name check runs only when flags are null; otherwise an element of any name is
            // accepted.
            if (flags == null && !targetNode.getLocalName().equals(names[1]))
                throw new XmlException(names[2]);
        }

        Node n = targetNode;
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node c = nl.item(i);
            if (flags != null)
            {
                // With flags set only the first child is looked at
                if (c.getLocalName().equals(names[3]))
                    section.setFooter(ItemListNode
                                            .parseItems(c));
                // The break ends the walk after the first child, whether or not that child
                // matched.
                break;
            }
            // Nodes with a null local name are skipped before the name comparisons below.
            if (c.getLocalName() == null)
                continue;
            // Children that match neither names[3] nor names[4] are ignored, and a field with no
            // matching child stays null.
            if (c.getLocalName().equals(names[3]))

                section.setHeading(Document2
                                        .parse(c));

            else if (c.getLocalName().equals(names[4]))
                section.setFooter(ItemListNode
                                        .parseItems(c));
        }

        return section;
    }

    public Document2 getHeading()
    {
        return heading;
    }

    public void setHeading(Document2 heading)
    {
        this.heading = heading;
    }

    public ItemListNode getFooter()
    {
        return footer;
    }

    public void setFooter(ItemListNode footer)
    {
        this.footer = footer;
    }

    public static final String elementName;
    /**
     * Both parts stay null until a matching child sets them through the setters.
     */
    private Document2          heading;
    private ItemListNode       footer;
    private static final String[] names;

    /**
     * Fills five names. Chunks of each table are XORed with key ^ mask, where the mask is chosen
     * by position modulo 7, and each next chunk length is read from the table itself. The second
     * table starts with length 18 and key 18.
     */
    static
    {
        // Decodes the names used by this class from two encoded tables
        String[] decoded = new String[5];
        int count = 0;
        String table = "";
        int tableLength = table.length();
        int chunkLength = 10;
        int key = 122;
        boolean lastTable = false;
        int pos = -1;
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
                    mask = 55;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 127;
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
            if (lastTable)
                break;
            table = "";
            tableLength = table.length();
            chunkLength = 18;
            key = 18;
            lastTable = true;
            pos = -1;
        }
        names = decoded;
        // elementName exposes the first decoded name to other classes.
        elementName = names[0];
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }
}
