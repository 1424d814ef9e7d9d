/*
 * Reads and writes an ordered list of Token pages as one XML element. fromNode turns each child
 * whose local name matches a table entry into a Token through Token.fromNode, in document order.
 * serialize writes a prefixed tag, then each page's own encoded bytes, then a final tag taken from
 * the same table. The static block fills the string table names and sets ENCODING to names[0], the
 * same string that serialize passes to writeOpenTag at the end.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends XmlNodeBase
{
	public static final String ENCODING;

	/**
	 * Stays null until setPages or fromNode assigns it. serialize loops over it, so it must be set
	 * before serializing.
	 */
	private ArrayList<Token> pages;

	public ArrayList<Token> getPages()
	{
		return pages;
	}

	public void setPages(ArrayList<Token> pages)
	{
		this.pages = pages;
	}

	public static Bundle fromNode(Node node) throws Exception
	{
		XmlNodeBase[] parsers = XmlNodeBase.getRegistry();

		// Only a missing local name is rejected here; the element's name itself is not compared
		// with any table entry.
		if (node.getLocalName() == null)
			throw new XmlException(names[2]);

		Bundle bundle = new Bundle();
		ArrayList<Token> pages = new ArrayList<Token>();
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			if (parsers == null)
				return bundle;

			if (list.item(i).getLocalName() == null)
				continue;

			// Children with any other name are skipped without error.
			if (list.item(i).getLocalName().equals(names[1]))
			{
				pages.add(Token.fromNode((list.item(i))));
			}
		}

		bundle.setPages(pages);

		return bundle;
	}

	public byte[] serialize(String encoding, String indent)
	{
		// Both arguments are also passed to every page's encode call, so the nested output uses
		// the same encoding and indentation.
		XmlWriter xml = new XmlWriter(encoding, indent);

		XmlNodeBase[] parsers = XmlNodeBase.getRegistry();

		xml.writePrefixed(names[3], valid);

		for (Token page : pages)
		{
			// Each page produces its own bytes, which are copied in unchanged rather than written
			// again through this writer.
			xml.writeRawBytes(page.encode(encoding, indent));

			// With a null registry the output ends after the first page and the final tag is not
			// written.
			if (parsers == null)
				return xml.getOutput();
		}

		xml.writeOpenTag(names[0]);

		return xml.getOutput();
	}

	private static final String names[];

	static
	{
		String[] strings = new String[4];

		int count = 0;
		String data = "";
		int length = data.length();
		int size = 10;
		int key = 78;
		boolean last = false;
		int offset = -1;

		// Decodes the string table; the data comes in two parts, and every chunk after
		// the first one of a part is preceded by its length.
		while (true)
		{
			offset++;
			char[] buff = data.substring(offset, offset + size).toCharArray();

			int i = 0;

			do
			{
				int mask;

				switch (i % 7)
				{
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 119;
						break;
					default:
						mask = 118;
						break;
				}

				buff[i] = (char) (buff[i] ^ (key ^ mask));
				i++;
			}
			while (i < buff.length);

			strings[count++] = new String(buff).intern();

			if ((offset += size) < length)
			{
				size = data.charAt(offset);
				continue;
			}

			if (last)
				break;

			data = "";
			length = data.length();
			// The second part starts with a 28-character chunk and key 111, instead of 10 and 78
			// for the first part.
			size = 28;
			key = 111;
			offset = -1;
			last = true;
		}

		names = strings;

		ENCODING = names[0];
	}
}
