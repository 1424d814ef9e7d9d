package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ParagraphElement extends AbstractEnvelope
{
    public static final String tagName;
    private static final String[] strings;

    public ParagraphElement()
    {
        super();
    }

    public byte[] toBytes(final String text, final String filename)
    {
        return build(strings[1], text, filename);
    }

    public static ParagraphElement parseFrom(final Node node) throws XmlException
    {
        final ParagraphElement result = new ParagraphElement();
        result.setNode(node);
        final NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            if (list.item(i).getLocalName() == null)
            {
                continue;
            }
            if (list.item(i).getLocalName().equals(strings[0]))
            {
                result.setSigner(FileLocation.fromNode(list.item(i)));
            }
            else if (list.item(i).getLocalName().equals(strings[2]))
            {
                result.setEncrypter(BinaryData.fromNode(list.item(i)));
            }
            else
            {
                continue;
            }
        }
        if (list.getLength() == 0)
        {
            throw new XmlException(strings[4]);
        }
        return result;
    }

    static
    {
        // Decodes the string table from two packed blocks of length-prefixed, XOR-masked parts.
        final String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        char partLength = '\u0003';
        int key = 13;
        int pos = -1;
        boolean secondBlock = false;
        while (true)
        {
            pos++;
            final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do
            {
                final int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            }
            while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packed.length())
            {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            secondBlock = true;
            packed = "";
            partLength = '\r';
            key = 76;
            pos = -1;
        }
        strings = decoded;
        tagName = strings[3];
    }
}
