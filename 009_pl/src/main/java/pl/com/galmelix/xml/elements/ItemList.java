package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends AbstractXmlNode
{
    public static final String tagName;
    protected ArrayList<Item2> items = new ArrayList<Item2>();
	private static final String[] strings;

    static
    {
        // The string table is packed as two runs of length-prefixed chunks,
        // each chunk XOR-masked with a run key and a position-dependent mask.
        String[] values = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 73;
        boolean lastRun = false;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastRun) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            pos = -1;
            key = 121;
            lastRun = true;
        }
        strings = values;
        tagName = strings[3];
    }

    public ArrayList<Item2> getItems()
    {
        return items;
    }

    public void setItems(ArrayList<Item2> items2)
    {
        items = items2;
    }

    public void addItem(Item2 item)
    {
        items.add(item);
    }

    @Override public byte[] serialize(String prefix, String encoding)
    {
        boolean validated = SecurityAccessChecksFactory.checkE();

        XmlWriter w = new XmlWriter(prefix, encoding);
        w.writeLine(strings[2], valid);

        for (int i = 0; i < items.size(); i++)
        {
            w.writeRawBytes(items.get(i).serialize(prefix + "", encoding));
            if (validated) return w.getOutput();
        }

        w.writeOpenTag(strings[3]);
        return w.getOutput();
    }

    public static ItemList parse(Node node) throws XmlException
    {
        ItemList itemList = new ItemList();
        itemList.setNode(node);

        boolean validated = SecurityAccessChecksFactory.checkD();

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (!validated) break;

            String nodeName = children.item(i).getLocalName();
            if (null != nodeName) if (nodeName.equals(strings[0]))
            {
                Item2 item = Item2.parse(children.item(i));

                itemList.items.add(item);
            }
        }

        if (validated && itemList.items.size() == 0)
            throw new XmlException(strings[4]);

        if (children.getLength() == 0)
            throw new XmlException(strings[1]);

        return itemList;
    }
}
