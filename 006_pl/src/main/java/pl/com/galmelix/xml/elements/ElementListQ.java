package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * This class represents a list of ElementQ instances.
 */
public class ElementListQ
        extends ElementList<ElementQ>
{

    public static final String tagName;

    private static final String[] strings;

    // Decodes the string table: length-prefixed parts XOR-ed with a fixed key.
    static
    {
        String[] decoded = new String[3];
        int decoder = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0007';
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
                        magic = 19;
                        break;
                    case 1:
                        magic = 43;
                        break;
                    case 2:
                        magic = 89;
                        break;
                    case 3:
                        magic = 49;
                        break;
                    case 4:
                        magic = 5;
                        break;
                    case 5:
                        magic = 91;
                        break;
                    default:
                        magic = 72;
                        break;
                }
                keyChars[count] = (char) (keyChars[count] ^ (114 ^ magic));
                count++;
            }
            while (count < keyChars.length);

            decoded[decoder++] = new String(keyChars).intern();
            position += partLength;
            if (position < length)
            {
                partLength = data.charAt(position);
                continue;
            }
            break;
        }

        strings = decoded;
        tagName = strings[1];
    }

    public ElementListQ()
    {
        super(new ElementQ());
    }

    public byte[] serialize(String indent, String indentStep, String newLine)
    {
        XmlWriter writer = new XmlWriter(indentStep, newLine);
        writer.writePrefixed(indent + strings[2], valid);
        int i = 0;
        while (i < items.size())
        {
            ElementQ e = items.get(i);
            writer.writeRawBytes(e.serialize(indent, indentStep + "", newLine));
            i++;
        }
        writer.writeOpenTag(indent + strings[1]);
        return writer.getOutput();
    }

    public static ElementListQ parse(Node n, int extraParseData) throws XmlException
    {
        ElementListQ l = new ElementListQ();
        l.setNode(n);
        l.setIndex(extraParseData);
        NodeList children = n.getChildNodes();
        int i = 0;
        while (i < children.getLength())
        {
            String childName = children.item(i).getLocalName();
            if (childName != null && childName.equals(strings[0]))
            {
                ElementQ a = ElementQ.parse(children.item(i), extraParseData);
                l.items.add(a);
            }
            i++;
        }
        return l;
    }

}
