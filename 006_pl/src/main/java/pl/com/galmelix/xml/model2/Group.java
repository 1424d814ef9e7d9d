/*
 * Turns a DOM element into a Group holding the Note objects parsed from its direct child elements
 * whose local name equals entry 2 of a string table. The table is filled once by the static
 * initializer, which also supplies ROOT_NAME from entry 1, so parse can rely on it. A root with no
 * local name is rejected with an XmlException whose message is entry 0.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Group extends XmlNodeBase
{
	public static final String ROOT_NAME;

	/**
	 * parse replaces this list as a whole through setNodes, and getNodes hands back the same list,
	 * not a copy.
	 */
	ArrayList<Note> nodes;
	private static final String[] lookupNames;

	public ArrayList<Note> getNodes()
	{
		return this.nodes;
	}

	public void setNodes(ArrayList<Note> v)
	{
		this.nodes = v;
	}

	public static Group parse(Node root) throws Exception
	{
		if (root.getLocalName() != null)
		{
			Group ret = new Group();
			ArrayList<Note> tl;
			tl = new ArrayList<Note>();
			final NodeList notes = root.getChildNodes();
			for (int i = 0; i < notes.getLength(); i++)
			{
				final String name = notes.item(i).getLocalName();
				// Text and comment children have no local name, so they are skipped here before
				// equals is called.
				if (name != null)
					if (notes.item(i).getLocalName()
							.equals(lookupNames[2]))
						tl.add(Note.parse(notes.item(i)));
			}
			ret.setNodes(tl);
			return ret;
		} else
			throw new XmlException(lookupNames[0]);
	}

	// Decodes the packed string table: length-prefixed segments XOR-ed with
	// a fixed mask and a rolling key.
	static
	{
		final String[] lookupTmp = new String[3];
		final int[] key = { 92, 93, 24, 61, 85, 82, 82 };
		int count = 0;
		final String named = "";
		final int length = named.length();
		int segmentLength = 28;
		int offset = -1;
		final int mask = 50;

		while (true)
		{
			offset++;
			char[] T = named.substring(offset, offset + segmentLength).toCharArray();
			int x = 0;
			do
			{
				// The key repeats every seven characters, so at x = 8 the index is 8 % 7 = 1.
				T[x] = (char) (T[x] ^ (mask ^ key[x % 7]));
				x++;
			} while (x < T.length);

			lookupTmp[count++] = new String(T).intern();

			// Once a segment is read, offset points at the character just after it, which holds
			// the next segment's length; the increment at the top of the loop then steps past that
			// character.
			if ((offset += segmentLength) < length)
			{
				segmentLength = named.charAt(offset);
				continue;
			}
			break;
		}

		lookupNames = lookupTmp;
		ROOT_NAME = lookupNames[1];

	}

}
