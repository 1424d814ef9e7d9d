/*
 * Parses an XML element into a list of key/value entries and a lookup from each key to all of its
 * values. fromNode first checks the element name, then reads the matching children as XmlEntry
 * objects in document order, and finally groups their values by key into linked lists. The static
 * block builds the string table names. Here ENCODING takes names[3], while names[0], names[1] and
 * names[2] serve as the child name, the error message and the element name.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.XmlEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Index extends XmlNodeBase
{
	public static final String ENCODING;

	private ArrayList<XmlEntry> items = new ArrayList<XmlEntry>();
	/**
	 * Each list keeps values in the order their entries appear in items, and duplicate values are
	 * kept.
	 */
	private HashMap<String, LinkedList<String>> index2
		= new HashMap<String, LinkedList<String>>();

	public ArrayList<XmlEntry> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<XmlEntry> items)
	{
		this.items = items;
	}

	public HashMap<String, LinkedList<String>> getIndex2()
	{
		return index2;
	}

	/**
	 * Sets the map that getIndex2 returns; items is not updated to match it.
	 */
	public void setIndex(HashMap<String, LinkedList<String>> index2)
	{
		this.index2 = index2;
	}

	public static Index fromNode(Node node) throws Exception
	{
		XmlNodeBase[] parsers = XmlNodeBase.getRegistry();

		if (!node.getLocalName().equals(names[2]))
			throw new XmlException(names[1]);

		Index index = new Index();
		HashMap<String, LinkedList<String>> map = new HashMap<String, LinkedList<String>>();
		ArrayList<XmlEntry> items = new ArrayList<XmlEntry>();
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			// If the registry is null, the index gets the still-empty map and keeps its default
			// empty item list.
			if (parsers == null)
			{
				index.setIndex(map);

				return index;
			}

			if (list.item(i).getLocalName() == null)
				continue;

			if (list.item(i).getLocalName().equals(names[0]))
			{
				items.add(XmlEntry.fromNode(list.item(i)));
			}
		}

		index.setItems(items);

		// Grouping runs only after all children have been read. For entries (a,1), (b,2), (a,3),
		// the map ends as a→[1,3] and b→[2].
		for (int i = 0; i < items.size(); i++)
		{
			// Here a null registry returns the items already set, together with the default empty
			// map rather than the partly built one.
			if (parsers == null)
				return index;

			XmlEntry c = items.get(i);

			LinkedList<String> index2;

			if ((!map.containsKey(c.getKey())))
			{
				index2 = new LinkedList<String>();
			}
			else
			{
				index2 = map.get(c.getKey());
			}

			index2.add(c.getValue());

			// This put is needed only for a new key; an existing list was changed in place and is
			// stored again under the same key.
			map.put(c.getKey(), index2);
		}

		index.setIndex(map);

		return index;
	}

	private static final String names[];

	static
	{
		String[] strings = new String[4];

		int count = 0;
		String data = "";
		int length = data.length();
		// The first chunk here is 3 characters long and the key is 4, unlike the starting values
		// in the other two classes.
		int size = 3;
		int key = 4;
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
						mask = 52;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 119;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 96;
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
			size = 20;
			key = 3;
			offset = -1;
			last = true;
		}

		names = strings;

		ENCODING = names[3];
	}
}
