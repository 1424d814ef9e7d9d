/*
 * Builds a section model from a DOM element, storing an image, sidebar and note parsed from
 * matching children by `SigPolicyIdentifier`, `LastModified` and `ItemList2`. Unlike `Chapter`,
 * `parse` does not check the element's own name. It records the node, sets index 1 and calls
 * `Guard` before scanning the children. Tag names come from a four-slot table filled by two
 * chained `decode` calls in the static block.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.BaseSection;
import pl.com.galmelix.xml.model3.ItemList2;
import pl.com.galmelix.xml.model3.LastModified;
import pl.com.galmelix.xml.model3.SigPolicyIdentifier;

public class Section extends BaseSection
{
	/**
	 * Holds the first entry of the names table once the static block has run.
	 */
	public static final String TAG;
    private SigPolicyIdentifier image = null;
    private LastModified sidebar = null;
    private ItemList2 note = null;
    private static final String[] names;

    static
    {
        final String[] a = new String[4];
        // The second `decode` continues at the index the first returns, each call using its own
        // first length and key.
        final int n = decode(a, 0, "", 16, 32);
        decode(a, n, "", 11, 28);
        names = a;
        TAG = names[0];
    }
	
	@Override
	public LastModified getSidebar()
	{
		return sidebar;
	}

	@Override
	public void setSidebar(final LastModified sidebar)
	{
		this.sidebar = sidebar;
	}
	
	@Override
	public ItemList2 getNote()
	{
		return note;
	}
	
	@Override
	public void setNote(final ItemList2 note)
	{
		this.note = note;
	}
	
	@Override
	public SigPolicyIdentifier getImage()
	{
		return image;
	}
	
	@Override
	public void setImage(final SigPolicyIdentifier image)
	{
		this.image = image;
	}
	
	public static Section parse(Node node) throws XmlException
	{
		final Section section = new Section();
		section.setNode(node);
		// The section gets index 1, and each child parser below is also passed 1.
		section.setIndex(1);
        Guard.get();
		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getLocalName() == null) continue;						
			// Each check is independent, so a repeated tag overwrites the value stored for the
			// earlier one.
			if (children.item(i).getLocalName().equals(names[3])) section.setImage(SigPolicyIdentifier.parse(children.item(i), 1));
			if (children.item(i).getLocalName().equals(names[2])) section.setSidebar(LastModified.parse(children.item(i), 1));
			if (children.item(i).getLocalName().equals(names[1])) section.setNote(ItemList2.parse(children.item(i), 1));
		}
		return section;
	}

    // Decodes the length-prefixed chunks of s into a, starting at index n; returns the next free index.
    private static int decode(String[] a, int n, String s, int first, int key)
    {
        int c = first;
        for (int i = 0; ; i++)
        {
            final char[] b = s.substring(i, i + c).toCharArray();
            int j = 0;
            do b[j] = (char) (b[j] ^ (key ^ mask(j))); while (++j < b.length);
            // Interning lets equal names share one `String` instance.
            a[n++] = new String(b).intern();
            i += c;
            if (i >= s.length()) return n;
            c = s.charAt(i);
        }
    }

    private static int mask(int j)
    {
        switch (j % 7)
        {
            // Gives the mask for char position `j`, cycling every seven positions. For `j = 8`
            // this gives 108, which is XOR-ed with key 32 to make 76.
            case 0: return 84;
            case 1: return 108;
            case 2: return 95;
            case 3: return 13;
            case 4: return 120;
            case 5: return 90;
            default: return 62;
        }
    }
}
