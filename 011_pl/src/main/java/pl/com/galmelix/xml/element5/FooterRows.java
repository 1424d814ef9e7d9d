package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class FooterRows extends ElementList<Row>
{
    public Row[] getRows()
    {
        Row[] a = new Row[items.size()];
        return items.toArray(a);
    }

    public FooterRows()
    {
        super(new Row());
    }

    public byte[] write(final String prefix, final String ns, final String oec)
    {
        String nsPrefix = BaseElement.getPrefix();
        XmlWriter xw = new XmlWriter(ns, oec);
        xw.writePrefixed(prefix + tokens[2], valid);
        for(int i=0;i<items.size();++i)
        {
            xw.writeRawBytes(items.get(i).toBytes(prefix,ns+"",oec));
            if (nsPrefix != null) return xw.getOutput();
        }
        xw.writeOpenTag(prefix + tokens[1]);
        return xw.getOutput();
    }

    public static FooterRows parse(Node node, int root) throws XmlException
    {
        FooterRows e = new FooterRows();
        String nsPrefix = BaseElement.getPrefix();

        e.setNode(node);
        e.setIndex(root);

        NodeList cl = node.getChildNodes();
        for (int i = 0; i < cl.getLength(); ++i)
        {
            if (nsPrefix != null) break;
            if(cl.item(i).getLocalName() == null && nsPrefix == null) continue;
            if (cl.item(i).getLocalName().equals(tokens[0]))
            {
                Row d = Row.parse(cl.item(i), root);
                e.items.add(d);
            }
        }
        if(cl.getLength()==0) throw new XmlException(tokens[3]);
        return e;
    }

    private static final String[] tokens;

    public static final String tagName;

    // decodes the string table: two packed blocks, each a run of length-prefixed chunks
    static
    {
        String[] t = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int key = 83;
        boolean lastBlock = false;
        int pos = -1;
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
                    case 0: mask = 118; break;
                    case 1: mask = 77; break;
                    case 2: mask = 41; break;
                    case 3: mask = 25; break;
                    case 4: mask = 70; break;
                    case 5: mask = 75; break;
                    default: mask = 105; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            t[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0014';
            key = 70;
            lastBlock = true;
            pos = -1;
        }
        tokens=t;
        tagName=t[1];
    }
}
