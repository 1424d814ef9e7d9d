/*
 * Builds a string-to-string attribute map from a DOM element. fromNode checks the element's local
 * name against an entry of the string table names, then reads each matching child as an XmlEntry
 * and stores its key and value. The static block fills names once when the class loads and sets
 * ENCODING from its first entry.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.XmlEntry;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AttributeMap2 extends XmlNodeBase
{
	public static final String ENCODING;

	/**
	 * Keys are unique, so when several children carry the same key, only the value of the last one
	 * is kept.
	 */
	private HashMap<String, String> attributes;

	public AttributeMap2()
	{
		attributes = new HashMap<String, String>();
	}

	/**
	 * Returns the field itself, not a copy, so changes the caller makes to the map show in this
	 * object.
	 */
	public HashMap<String, String> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes)
	{
		this.attributes = attributes;
	}

	public static AttributeMap2 fromNode(Node node) throws Exception
	{
		XmlNodeBase[] parsers = XmlNodeBase.getRegistry();

		// names[2] is the element name this method accepts, and names[1] is the message of the
		// XmlException it throws otherwise. A node whose local name is null throws
		// NullPointerException here rather than XmlException.
		if (!node.getLocalName().equals(names[2]))
			throw new XmlException(names[1]);

		AttributeMap2 map2 = new AttributeMap2();
		HashMap<String, String> map = new HashMap<String, String>();
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			// When the registry is null, the new instance is returned with the empty map from its
			// constructor, not the entries read so far.
			if (parsers == null)
				return map2;

			// DOM returns a null local name for non-element children such as text, so those are
			// skipped.
			if (list.item(i).getLocalName() == null)
				continue;

			if (list.item(i).getLocalName().equals(names[3]))
			{
				XmlEntry a = XmlEntry.fromNode(list.item(i));

				map.put(a.getKey(), a.getValue());
			}
		}

		map2.setAttributes(map);

		return map2;
	}

	private static final String names[];

	static
	{
		String[] strings = new String[4];

		int count = 0;
		String data = "";
		int length = data.length();
		int size = 10;
		int key = 56;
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
						mask = 98;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 27;
						break;
				}

				// Each character is XORed with key XOR a mask chosen by its position modulo 7, so
				// the second part, which has its own key, gets different effective masks.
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
			size = 10;
			key = 40;
			offset = -1;
			last = true;
		}

		names = strings;

		ENCODING = names[0];
	}
}
