package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.node.ElementTypeJ;

/**
 * This class represents a list of ElementJ instances.
 */
public class ElementListJ
        extends ElementList<ElementTypeJ>
{

    public static final String tagName;

    private static final String[] strings;

    // Decodes the string table: two blocks of length-prefixed parts, each XOR-ed with its own key.
    static
    {
        String[] decoded = new String[4];
        int decoder = 0;
        String data = "";
        int length = data.length();
        char partLength = '*';
        int position = -1;
        int key = 116;
        boolean lastBlock = false;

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
                        magic = 36;
                        break;
                    case 1:
                        magic = 114;
                        break;
                    case 2:
                        magic = 72;
                        break;
                    case 3:
                        magic = 3;
                        break;
                    case 4:
                        magic = 41;
                        break;
                    case 5:
                        magic = 27;
                        break;
                    default:
                        magic = 120;
                        break;
                }
                keyChars[count] = (char) (keyChars[count] ^ (key ^ magic));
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
            if (lastBlock)
            {
                break;
            }
            data = "";
            length = data.length();
            partLength = '\u0003';
            position = -1;
            key = 94;
            lastBlock = true;
        }

        strings = decoded;
        tagName = strings[3];
    }

    public ElementListJ()
    {
        super(new ElementTypeJ());
    }

    public byte[] serialize(String indent, String indentStep, String newLine)
    {
        XmlWriter writer = new XmlWriter(indentStep, newLine);
        writer.writePrefixed(indent + strings[1], valid);
        int i = 0;
        while (i < items.size())
        {
            ElementTypeJ e = items.get(i);
            writer.writeRawBytes(e.serialize(indent, indentStep + "", newLine));
            i++;
        }
        writer.writeOpenTag(indent + strings[3]);
        return writer.getOutput();
    }

    public static ElementListJ parse(Node n, int extraParseData) throws XmlException
    {
        ElementListJ l = new ElementListJ();
        l.setNode(n);
        l.setIndex(extraParseData);
        NodeList children = n.getChildNodes();
        int i = 0;
        while (i < children.getLength())
        {
            String childName = children.item(i).getLocalName();
            if (childName != null && childName.equals(strings[2]))
            {
                ElementTypeJ a = ElementTypeJ.parse(children.item(i), extraParseData);
                l.items.add(a);
            }
            i++;
        }

        // The node must have child nodes
        if (children.getLength() == 0)
        {
            throw new XmlException(strings[0]);
        }

        return l;
    }

}
