/*
 * Collects the Section children of a list element into an ArrayList in document order. Unless
 * Attribute2.getFlags returns non-null, parse first checks the element's local name against a
 * decoded name. It then passes each child whose local name matches names[3] to Section.parse,
 * which applies its own checks to that child. With flags non-null, the walk returns at the first
 * child before setSections runs, so the result keeps its initial empty list.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class SectionList extends XmlBase
{

    public ArrayList<Section> getSections()
    {
        return sections;
    }

    public void setSections(ArrayList<Section> sections)
    {
        this.sections = sections;
    }

    public static SectionList parse(Node nList) throws Exception
    {
        SectionList sectionList = new SectionList();

        int i;
        Node n;
        NodeList nl;
        String[] flags = Attribute2.getFlags();

        ArrayList<Section> sectionsList = new ArrayList<Section>();

        {
            // An element with the wrong local name is reported by an XmlException with names[1] as
            // its message.
            if (flags == null && !nList.getLocalName().equals(names[2]))
                throw new XmlException(names[1]);
        }

        // n, i and nl are declared before the loop and set in its header, and nl is the child list
        // of nList.
        for (n = nList, i = 0, nl = n.getChildNodes(); i < nl
                .getLength(); i++)
        {
            Node c = nl.item(i);
            if (flags != null)
                return sectionList;
            // Null local names mark nodes such as text or comments, and these are skipped.
            if (c.getLocalName() == null)
                continue;
            if (!c.getLocalName().equals(names[3]))
                continue;
            Section section = Section.parse(c);
            // List order follows child order, and sections with equal content are all kept.
            sectionsList.add(section);
        }

        sectionList.setSections(sectionsList);
        return sectionList;
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }

    /**
     * setSections replaces this list with the one the parser built. getSections returns the field
     * itself, so callers that change the list change this object.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    public static final String      elementName;
    private static final String[] names;

    /**
     * Fills four names by XORing chunks of each table with key ^ mask, where the mask cycles over
     * seven constants by position and each next chunk length is read from the table. The second
     * table uses key 16.
     */
    static
    {
        // Decodes the names used by this class from two encoded tables
        String[] decoded = new String[4];
        int count = 0;
        String table = "";
        int tableLength = table.length();
        int chunkLength = 11;
        int key = 114;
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
                    mask = 89;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 38;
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
            chunkLength = 11;
            key = 16;
            lastTable = true;
            pos = -1;
        }
        // elementName exposes the first decoded name to other classes.
        names = decoded;
        elementName = names[0];
    }
}
