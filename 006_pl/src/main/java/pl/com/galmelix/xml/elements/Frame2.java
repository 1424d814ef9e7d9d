/*
 * Reads and writes an XML element that holds an optional title block (a FieldList) and an optional
 * footer block (a SectionList). toBytes builds the element in an XmlWriter: an opening part from
 * table entry 0, then the child bytes each block produces, then a closing part from entry 2. parse
 * walks the DOM children, matching local names against entries 3 and 1, and hands matching nodes
 * to the child parsers. The result of Part.getFlags() decides which path each method takes. All
 * names come from the table the static initializer builds at class load.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Frame2
    extends XmlNodeBase
{
    public final static String tagName;

    private static final String[] strings;

    private FieldList titleBlock = null;

    private SectionList footerBlock = null;

    public SectionList getFooterBlock()
    {
        return this.footerBlock;
    }

    public void setFooterBlock(SectionList value)
    {
        this.footerBlock = value;
    }

    public FieldList getTitleBlock()
    {
        return this.titleBlock;
    }

    public void setTitleBlock(FieldList value)
    {
        this.titleBlock = value;
    }

    public byte[] toBytes(String prefix, String namespace, String encoding)
    {
        // A null result from Part.getFlags() selects the full path; with any non-null result the
        // title block is not written.
        int[] flags = Part.getFlags();
        XmlWriter xmlWriter = new XmlWriter(namespace, encoding);
        String tmp = prefix + getString(0);
        // Output order is fixed (title before footer), while parse accepts the two children in
        // either order.
        xmlWriter.writePrefixed(tmp, valid);
        if (flags == null)
            if (this.titleBlock != null)
            {
                xmlWriter.writeRawBytes(titleBlock.serializeFields(prefix, namespace + "", encoding));
            }
        if (this.footerBlock != null)
        {
            xmlWriter.writeRawBytes(footerBlock.serializeSections(prefix, namespace + "", encoding));
        }

        tmp = prefix + getString(2);
        xmlWriter.writeOpenTag(tmp);
        return xmlWriter.getOutput();
    }

    public static Frame2 parse(Node node, int idx)
        throws XmlException
    {
        int[] flags = Part.getFlags();
        Frame2 tmp = new Frame2();

        tmp.setNode(node);
        tmp.setIndex(idx);

        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); index++)
        {
            String localName = nodeList.item(index).getLocalName();
            // With null flags, children whose getLocalName is null, as it is for text nodes, are
            // skipped before any name test.
            if (flags == null)
            {
                if (localName == null)
                    continue;
                localName = nodeList.item(index).getLocalName();
            }
            boolean found = localName.equals(getString(3));
            if (flags == null)
            {
                if (found)
                {
                    tmp.setTitleBlock(FieldList.parseFields(nodeList.item(index), idx));
                    // The continue keeps a title child from also being tested against the footer
                    // name; a repeated title child replaces the earlier one.
                    continue;
                }
                found = nodeList.item(index).getLocalName().equals(getString(1));
            }
            if (found)
            {
                tmp.setFooterBlock(SectionList.parseSections(nodeList.item(index), idx));
            }
            // With non-null flags only the first child node is examined, and it can only become
            // the footer block.
            if (flags != null)
                break;
        }

        return tmp;
    }

    static
    {
        String[] name = new String[4];
        int[] mask = { 30, 19, 123, 21, 37, 103, 3 };
        int i = 0;
        String str = ""; //$NON-NLS-1$
        int len = str.length();
        int c = '\n';
        int key = 59;
        boolean last = false;
        int off = -1;
        // Each pass cuts the string into chunks: the first chunk is 10 chars long, and the char
        // right after each chunk gives the length of the next. Every char is XORed with key ^
        // mask[j % 7], so in the first pass j = 0 uses 59 ^ 30 = 37, and j = 7 reuses mask[0].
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
            c = '\n';
            key = 97;
            last = true;
            off = -1;
        }
        strings = name;
        // tagName exposes entry 2, the same entry toBytes uses for the closing part.
        tagName = strings[2];
    }

    private static String getString(int i)
    {
        return strings[i];
    }

}
