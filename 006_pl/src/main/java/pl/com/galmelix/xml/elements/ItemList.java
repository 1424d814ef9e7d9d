/*
 * Reads and writes an XML element whose children form a list of DigestMethod entries. toBytes
 * writes an opening part from table entry 0, then each item's digestWithKey bytes in list order,
 * then a closing part from entry 1. parse keeps only children whose local name equals entry 2 and
 * appends them in document order. A non-null result from Part.getFlags() makes both loops stop
 * after their first step. The name table is built once by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.DigestMethod;

public class ItemList
    extends XmlNodeBase
{
    public final static String tagName;

    private static final String[] strings;

    /**
     * Each element must be a DigestMethod, because toBytes casts it; any other type fails there
     * with ClassCastException.
     */
    private ArrayList items = new ArrayList();

    public ArrayList getItems()
    {
        return this.items;
    }

    public void setItems(ArrayList value)
    {
        this.items = value;
    }

    public byte[] toBytes(String prefix, String namespace, String encoding)
    {

        XmlWriter xmlWriter = new XmlWriter(namespace, encoding);
        String tmp = prefix + getString(0);
        xmlWriter.writePrefixed(tmp, valid);
        int[] flags = Part.getFlags();
        int index = 0;
        // An empty list goes straight to the closing part. With non-null flags the loop breaks
        // after the first item, before the closing write.
        while (true)
        {
            if (index < items.size())
            {
                xmlWriter.writeRawBytes(((DigestMethod) items.get(index)).digestWithKey(prefix, namespace + "", encoding));
                index++;
                if (flags != null)
                    break;
                continue;
            }
            tmp = prefix + getString(1);
            xmlWriter.writeOpenTag(tmp);
            break;
        }

        return xmlWriter.getOutput();
    }

    public static ItemList parse(Node node, int idx)
        throws XmlException
    {
        int[] flags = Part.getFlags();
        ItemList tmp = new ItemList();

        tmp.setNode(node);
        tmp.setIndex(idx);

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            String localName = nodeList.item(i).getLocalName();
            if (flags == null)
            {
                if (localName == null)
                    continue;
                localName = nodeList.item(i).getLocalName();
            }
            // Each matching child becomes its own item, so repeated children are all kept in
            // order; other names are ignored.
            if (localName.equals(getString(2)))
            {
                DigestMethod e = DigestMethod.fromElement(nodeList.item(i));
                tmp.items.add(e);
            }
            if (flags != null)
                break;
        }

        return tmp;
    }

    static
    {
        String[] name = new String[3];
        int[] mask = { 58, 109, 77, 71, 83, 8, 19 };
        int i = 0;
        final String str = ""; //$NON-NLS-1$
        final int len = str.length();
        int c = '\n';
        int off = -1;
        // A single pass with the fixed key 122. For example, j = 0 XORs with 122 ^ 58 = 64.
        while (true)
        {
            off++;
            char[] chars = str.substring(off, off + c).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (122 ^ mask[j % 7]));
                j++;
            }
            while (j < chars.length);
            name[i++] = new String(chars).intern();
            if ((off += c) >= len)
                break;
            c = str.charAt(off);
        }
        strings = name;
        // tagName is entry 1, the same entry toBytes writes as the closing part.
        tagName = strings[1];
    }

    private static String getString(int i)
    {
        return strings[i];
    }

}
