/*
 * Maps one XML node to a list of ElementTypeE items and back, using a string table that a static
 * block decodes once before any method runs. parse keeps each child whose local name equals one
 * decoded entry. serialize writes a prefixed line, every item's bytes in list order, then a tag
 * line named by tagName. parse adds no check of its own on the children, so a node with no
 * matching children yields an empty list.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.node.ElementTypeE;

/**
 * This class represents a list of ElementE instances.
 */
public class ElementListE
        extends ElementList<ElementTypeE>
{

    public final static String tagName;

    /**
     * Exactly three decoded entries fit; a fourth part would overflow the array.
     */
    private static final String[] strings;

    // Decodes the string table: length-prefixed parts XOR-ed with a fixed key.
    static
    {
        String[] decoded = new String[3];
        int decoder = 0;
        String data = "";
        int length = data.length();
        // Length of the first part; each later part's length is the character just after the
        // previous part.
        char partLength = '\n';
        int position = -1;

        while (true)
        {
            position++;
            char[] keyChars = data.substring(position, position + partLength).toCharArray();
            int count = 0;
            do
            {
                int magic;
                switch (count % 7)
                {
                    case 0:
                        magic = 99;
                        break;
                    case 1:
                        magic = 33;
                        break;
                    case 2:
                        magic = 82;
                        break;
                    case 3:
                        magic = 11;
                        break;
                    case 4:
                        magic = 25;
                        break;
                    case 5:
                        magic = 69;
                        break;
                    default:
                        magic = 9;
                        break;
                }
                // There is only one block here, so the key is fixed and only the seven-step cycle
                // varies the mask by position.
                keyChars[count] = (char) (keyChars[count] ^ (92 ^ magic));
                count++;
            }
            while (count < keyChars.length);

            decoded[decoder++] = new String(keyChars).intern();
            position += partLength;
            // Another part follows only while the position is still inside the data; otherwise the
            // single block is done.
            if (position < length)
            {
                partLength = data.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
        // serialize ends with this same entry, so the tag line always carries tagName.
        tagName = strings[1];
    }

    public ElementListE()
    {
        super(new ElementTypeE());
    }

    public byte[] serialize(String indent, String indentStep, String newLine)
    {
        XmlWriter writer = new XmlWriter(indentStep, newLine);
        // Entry 0 opens the output together with the inherited valid flag.
        writer.writePrefixed(indent + strings[0], valid);
        int i = 0;
        while (i < items.size())
        {
            ElementTypeE e = items.get(i);
            writer.writeRawBytes(e.serialize(indent, indentStep + "", newLine));
            i++;
        }
        writer.writeOpenTag(indent + strings[1]);
        return writer.getOutput();
    }

    public static ElementListE parse(Node n, int extraParseData) throws XmlException
    {
        ElementListE l = new ElementListE();
        // The source node and the index are recorded first, and the same index is passed to every
        // child's parse.
        l.setNode(n);
        l.setIndex(extraParseData);
        NodeList children = n.getChildNodes();
        int i = 0;
        while (i < children.getLength())
        {
            String childName = children.item(i).getLocalName();
            // Non-element nodes such as whitespace text have a null local name and are skipped.
            if (childName != null && childName.equals(strings[2]))
            {
                // Goes through the list's add method rather than the items field directly.
                l.add(ElementTypeE.parse(children.item(i), extraParseData));
            }
            i++;
        }
        return l;
    }

}
