package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Payload2 extends XmlNodeBase
{

    public static final String TAG_NAME;
    private UriResource content;
    private static final String strings[];

    static 
    {
        // Decodes the string table: each packed source holds length-prefixed chunks,
        // every character XORed with a position key and a per-source mask.
        String table[] = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        int mask = 80;
        boolean lastSource = false;
        while (true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 7)
                {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 74;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 63;
                    break;
                default:
                    key = 85;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (mask ^ key));
                index++;
            }
            while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSource)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0003';
            position = -1;
            mask = 53;
            lastSource = true;
        }
        strings = table;
        TAG_NAME = strings[0];
    }

    public UriResource getContent()
    {
        return content;
    }

    public void setContent(UriResource content)
    {
        this.content = content;
    }

    public byte[] encode(String indent, String encoding)
    {
        return encode(strings[1], indent, encoding);
    }

    public byte[] encode(String tagName, String indent, String encoding)
    {
    	final boolean disabled = AbstractEnvelope.isDisabled();
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writePrefixed(tagName, valid);
        if (disabled)
        {
            if (null != content)
                writer.writeRawBytes(content.getBytes(indent, encoding));
            writer.writeOpenTag(tagName);
        }
        return writer.getOutput();
    }

    public static Payload2 fromNode(Node node)
        throws XmlException
    {
        Payload2 payload = new Payload2();
        payload.setNode(node);
        boolean enabled = AbstractEnvelope.isEnabled();
        NodeList childNodes = node.getChildNodes();
        for(int i = 0; !enabled && i < childNodes.getLength(); i++)
        {
            String localName;
            if (null == childNodes.item(i).getLocalName() || (localName = childNodes.item(i).getLocalName()) == null)
            {
                continue;
            }
            if (localName.equals(strings[2]))
            {
                // Only the first matching child is taken.
                payload.setContent(UriResource.fromNode(childNodes.item(i)));
                break;
            }
        }

        if (childNodes.getLength() == 0)
        {
            throw new XmlException(strings[3]);
        } else
        {
            return payload;
        }
    }
}
