/*
 * Builds a chapter model from a DOM element. `parse` checks the element's local name, copies two
 * optional attributes into title and description, and passes recognised child elements to the
 * parsers of `Layout3`, `SectionList` and `Item`. Tag and message strings come from the names
 * table, which the static block fills once through `decode`, so every lookup in `parse` depends on
 * that block having run. `Guard` is called before parsing and may be set afterwards.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.Item;
import pl.com.galmelix.xml.model.Layout3;

public class Chapter extends NodeHolder
{
	public static final String TYPE;
    private String title = "";
    private String description = "";
    private Item header = null;
    private Layout3 content = null;
    private SectionList footer = null;
    private static final String[] names;

    static
    {
        // Two `decode` calls fill one ten-slot table. The first returns the next free index and
        // the second continues from there, so their order matters.
        final String[] a = new String[10];
        final int n = decode(a, 0, "", 2, 40);
        decode(a, n, "", 22, 97);
        names = a;
        TYPE = names[8];
    }
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(final String title)
	{
		this.title = title;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(final String description)
	{
		this.description = description;
	}
		
	public Item getHeader()
	{
		return header;
	}
	
	public void setHeader(final Item header)
	{
		this.header = header;
	}
		
	public Layout3 getContent()
	{
		return content;
	}
	
	public void setContent(final Layout3 content)
	{
		this.content = content;
	}
		
	public SectionList getFooter()
	{
		return footer;
	}
	
	public void setFooter(final SectionList footer)
	{
		this.footer = footer;
	}
		
	public static Chapter parse(Node node) throws Exception
	{
		Guard.get();
		// Anything but an element whose local name matches `names[4]` is rejected before a
		// `Chapter` is made, including a null node or a node with no local name.
		if (node == null || node.getLocalName() == null || !node.getLocalName().equals(names[4])) throw new XmlException(names[7]);
		final Chapter chapter = new Chapter();
		chapter.setNode(node);
		final NamedNodeMap attributes = node.getAttributes();
		if (attributes.getNamedItem(names[0]) != null) chapter.setTitle(attributes.getNamedItem(names[5]).getNodeValue());
		if (attributes.getNamedItem(names[1]) != null) chapter.setDescription(attributes.getNamedItem(names[3]).getNodeValue());
		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			// Nodes with no local name, such as text and comment nodes, are skipped.
			if (children.item(i).getLocalName() == null) continue;						
			// Each child matches at most one branch. If the same tag appears twice, the later
			// child replaces the earlier value.
			if (children.item(i).getLocalName().equals(names[6])) chapter.setContent(Layout3.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(names[2])) chapter.setFooter(SectionList.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(names[9])) chapter.setHeader(Item.parse(children.item(i)));
		}
		// `Guard` gets a fresh five-slot array only when `NodeHolder` reports no instances.
		if (NodeHolder.getInstances() == null) Guard.set(new int[5]);
		return chapter;
	}

    // Decodes the length-prefixed chunks of s into a, starting at index n; returns the next free index.
    private static int decode(String[] a, int n, String s, int first, int key)
    {
        int c = first;
        for (int i = 0; ; i++)
        {
            // A chunk starts at `i` and holds `c` chars. For the first chunk, `c` is the passed
            // `first` value.
            final char[] b = s.substring(i, i + c).toCharArray();
            int j = 0;
            do b[j] = (char) (b[j] ^ (key ^ mask(j))); while (++j < b.length);
            a[n++] = new String(b).intern();
            i += c;
            if (i >= s.length()) return n;
            // The char after a chunk gives the next chunk's length, and the loop's `i++` then
            // steps past it. With `first = 2`, the chunks start at 0 and 3.
            c = s.charAt(i);
        }
    }

    private static int mask(int j)
    {
        // Values repeat every seven positions. For `j = 9` this gives 15, so with key 40 the char
        // is XOR-ed with 39.
        switch (j % 7)
        {
            case 0: return 21;
            case 1: return 86;
            case 2: return 15;
            case 3: return 14;
            case 4: return 88;
            case 5: return 83;
            default: return 15;
        }
    }
}
