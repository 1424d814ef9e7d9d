package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.FileLocation;

public class Header extends XmlNodeBase {
    
    public static final String elementName;
    private NamedValue attribute = null;
    private FileLocation content = null;
    private static final String labels[];

    // Decodes the label strings used by this element.
    static
    {
        String words[] = new String[5];
        int wordCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0011';
        int position = -1;
        int key = 120;
        boolean lastPart = false;
        while (true)
        {
            position++;
            char chars[] = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 43;
                    break;

                case 1:
                    mask = 123;
                    break;

                case 2:
                    mask = 42;
                    break;

                case 3:
                    mask = 84;
                    break;

                case 4:
                    mask = 103;
                    break;

                case 5:
                    mask = 115;
                    break;

                default:
                    mask = 74;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            words[wordCount++] = (new String(chars)).intern();
            if ((position += partLength) < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0003';
            position = -1;
            key = 6;
            lastPart = true;
        }
        labels = words;
        elementName = labels[0];
    }

    public Header()
    {
    }

    public NamedValue getAttribute()
    {
        return attribute;
    }

    public void setAttribute(NamedValue namedValue)
    {
        attribute = namedValue;
    }

    public FileLocation getContent()
    {
        return content;
    }

    public void setContent(FileLocation fileLocation)
    {
        content = fileLocation;
    }

    public byte[] toBytes(String indent, String separator)
    {
        String flags[] = Message.getStrings();
        XmlWriter xmlWriter = new XmlWriter(indent, separator);
        if (flags != null)
        {
            xmlWriter.writePrefixed(labels[4], valid);
            if (attribute != null)
            {
                xmlWriter.writeRawBytes(attribute.encrypt((new StringBuilder()).append(indent).append("").toString(), separator));
            }
            else
            {
                xmlWriter.writeRawBytes(content.decodeBytes((new StringBuilder()).append(indent).append("").toString(), separator));
            }
        }
        else
        {
            xmlWriter.writeRawBytes(content.decodeBytes((new StringBuilder()).append(indent).append("").toString(), separator));
        }
        xmlWriter.writeOpenTag(labels[0]);
        return xmlWriter.getOutput();
    }

    public static Header parse(Node node)
        throws XmlException
    {
        String flags[] = Message.getStrings();
        Header header = new Header();
        header.setNode(node);
        NodeList nodeList = node.getChildNodes();
        if (flags != null)
        {
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                String localName = nodeList.item(i).getLocalName();
                if (localName == null)
                {
                    continue;
                }
                // Reading stops at the first recognised child.
                if (localName.equals(labels[3]))
                {
                    header.setContent(FileLocation.parseLocation(nodeList.item(i)));
                    break;
                }
                if (nodeList.item(i).getLocalName().equals(labels[1]))
                {
                    header.setAttribute(NamedValue.parse(nodeList.item(i)));
                    break;
                }
            }
        }
        if (nodeList.getLength() == 0)
        {
            throw new XmlException(labels[2]);
        }
        else
        {
            return header;
        }
    }
}
