/*
 * Reads and writes a list element whose children are DataRow elements. parse walks a DOM node's
 * children and turns each matching one into a DataRow. write emits an opening tag, then each row's
 * serialized bytes, then a final tag. Both take tag names and error text from a four-entry table
 * built once in the static initializer.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class DataRows extends ElementList<DataRow>
{
    public DataRows()
    {
        super(new DataRow());
    }

    public byte[] write(final String prefix, final String ns, final String oec)
    {
        // All output goes through one XmlWriter set up with ns and oec, and prefix is put in front
        // of every tag name.
        XmlWriter xw = new XmlWriter(ns, oec);
        String nsPrefix = BaseElement.getPrefix();
        xw.writePrefixed(prefix + tokens[1], valid);
        for(int i=0;i<items.size();++i)
        {
            // Each row's bytes are copied in unchanged, so the result is only as well formed as
            // each row's own output.
            xw.writeRawBytes(items.get(i).serialize(prefix,ns+"",oec));
            if (nsPrefix != null) return xw.getOutput();
        }
        xw.writeOpenTag(prefix + tokens[2]);
        return xw.getOutput();
    }

    public static DataRows parse(Node node, int root) throws XmlException
    {
        DataRows e = new DataRows();
        e.setNode(node);
        e.setIndex(root);
        String nsPrefix = BaseElement.getPrefix();

        NodeList cl = node.getChildNodes();
        for (int i = 0; i < cl.getLength(); ++i)
        {
            if (nsPrefix != null) break;
            // Text and comment nodes have no local name, so they are skipped here, before equals
            // could be called on null.
            if(cl.item(i).getLocalName() == null && nsPrefix == null) continue;
            if (cl.item(i).getLocalName().equals(tokens[3]))
            {
                // root is passed unchanged to every row and is also stored as this list's index.
                DataRow d = DataRow.parse(cl.item(i), root);
                e.items.add(d);
            }
        }
        // Only a node with no children at all is rejected; if no child matches, the result is an
        // empty list.
        if(cl.getLength()==0) throw new XmlException(tokens[0]);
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
        char chunkLength = '9';
        int key = 124;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
        {
            pos++;
            // Each chunk starts one past the current position, and every char is XORed with key
            // combined with one of seven masks picked by its index modulo 7.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 81; break;
                    case 1: mask = 50; break;
                    case 2: mask = 114; break;
                    case 3: mask = 97; break;
                    case 4: mask = 78; break;
                    case 5: mask = 98; break;
                    default: mask = 37; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            t[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                // The char just after a chunk gives the next chunk's length; once a block is used
                // up, the second block starts with its own key and length, and after it the loop
                // ends.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001c';
            key = 22;
            lastBlock = true;
            pos = -1;
        }
        tokens=t;
        tagName=t[2];
    }
}
