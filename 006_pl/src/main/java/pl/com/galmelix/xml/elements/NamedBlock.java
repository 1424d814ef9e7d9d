package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class NamedBlock
    extends XmlNodeBase
{
    public final static String tagName;

    private static final String[] strings;

    private String name = null;

    private TemplateBlock child = null;

    private ApGroup detail = null;

    public String getName()
    {
        return this.name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public ApGroup getDetail()
    {
        return this.detail;
    }

    public void setDetail(ApGroup value)
    {
        this.detail = value;
    }

    public TemplateBlock getChild()
    {
        return this.child;
    }

    public void setChild(TemplateBlock value)
    {
        this.child = value;
    }

    public byte[] toBytes(String prefix, String namespace, String encoding)
    {

        XmlWriter xmlWriter = new XmlWriter(namespace, encoding);

        int[] flags = Part.getFlags();
        String tmp = prefix + getString(5);
        xmlWriter.writeIndented(tmp);
        if (flags == null)
        {
            if (name != null)
            {
                xmlWriter.writeAttribute(getString(4), name);
            }
            xmlWriter.writeBlankLine(valid);
        }

        if (flags == null)
            if (child != null)
            {
                xmlWriter.writeRawBytes(child.render(prefix, namespace + "", encoding));
            }

        if (this.detail != null)
        {
            xmlWriter.writeRawBytes(detail.serialize(prefix, namespace + "", encoding));
        }
        tmp = prefix + getString(3);
        xmlWriter.writeOpenTag(tmp);

        return xmlWriter.getOutput();
    }

    public static NamedBlock parse(Node node, int idx)
        throws Exception
    {

        NamedBlock tmp = new NamedBlock();

        tmp.setNode(node);
        tmp.setIndex(idx);

        NamedNodeMap attributes = node.getAttributes();
        Node namedItem = attributes.getNamedItem(getString(1));

        int[] flags = Part.getFlags();

        Node item = namedItem;
        if (flags == null)
        {
            if (namedItem != null)
            {
                tmp.setName(attributes.getNamedItem(getString(4)).getNodeValue());
            }
            item = node;
        }
        NodeList nodeList = item.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            String localName = nodeList.item(i).getLocalName();
            if (flags == null)
            {
                if (localName == null)
                    continue;
                localName = nodeList.item(i).getLocalName();
            }
            boolean found = localName.equals(getString(0));
            if (flags == null)
            {
                if (found)
                {
                    tmp.setChild(TemplateBlock.parse(nodeList.item(i), idx));
                }
                found = nodeList.item(i).getLocalName().equals(getString(2));
            }
            if (found)
            {
                tmp.setDetail(ApGroup.parse(nodeList.item(i), idx));
            }
            if (flags != null)
                break;
        }
        return tmp;
    }

    static
    {
        String[] name = new String[6];
        int[] mask = { 85, 83, 120, 57, 122, 30, 55 };
        int i = 0;
        String str = ""; //$NON-NLS-1$
        int len = str.length();
        int c = '\u001b';
        int key = 125;
        boolean last = false;
        int off = -1;
        while (true)
        {
            off++;
            char[] chars = str.substring(off, off + c).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            }
            while (j < chars.length);
            name[i++] = new String(chars).intern();
            if ((off += c) < len)
            {
                c = str.charAt(off);
                continue;
            }
            if (last)
                break;
            // the second part is decoded with its own key
            str = ""; //$NON-NLS-1$
            len = str.length();
            c = '\u0002';
            key = 27;
            last = true;
            off = -1;
        }
        strings = name;
        tagName = strings[3];
    }

    private static String getString(int i)
    {
        return strings[i];
    }
}
