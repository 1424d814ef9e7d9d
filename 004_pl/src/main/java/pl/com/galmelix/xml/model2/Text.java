/*
 * Wraps the text content of a DOM element. `parse` accepts only an element whose local name
 * matches a table entry and takes the value of its first child node; any other element gets an
 * `XmlException`. The static block fills the table once through `decode`.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

public class Text
{
	public static final String TAG;
	private String text;
    private static final String[] names;

    static
    {
        final String[] a = new String[3];
        // A single `decode` call fills the table from index 0, and its returned index is not
        // needed.
        decode(a, 0, "", 37, 18);
        names = a;
        TAG = names[1];
    }
	
	public String getText()
	{
		return text;
	}
	
	public void setText(final String text)
	{
		this.text = text;
	}

	public static Text parse(Node node) throws Exception
	{
		// The node must be non-null and have a local name, because the comparison is called on it
		// directly.
		if (node.getLocalName().equals(names[2]))
		{
			final Text w = new Text();
			// Only the first child is read, so text split over several child nodes keeps just its
			// first part. The element must have at least one child.
			w.setText(node.getChildNodes().item(0).getNodeValue());
			return w;
		}
		throw new XmlException(names[0]);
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
            case 0: return 81;
            case 1: return 6;
            case 2: return 36;
            case 3: return 77;
            case 4: return 52;
            case 5: return 124;
            default: return 109;
        }
    }
}
