/*
 * Holds a list of GroupElement entries and converts it to and from XML. parse binds a new list to
 * the DOM node and version, then adds a GroupElement for each child whose local name equals table
 * entry 2. serialize writes a prefixed start entry, then each element's serialized bytes, then a
 * tag named tagName. ControlFlag is read once per call, and a set flag limits either loop to its
 * first pass. The static initializer fills a three-entry table from a single block.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class PropertyList extends ElementList<GroupElement>
{
	public final static String tagName;

	public byte[] serialize(String nsPrefix, String bytesMode, String encoding)
	{
		XmlWriter xw = new XmlWriter(bytesMode, encoding);
		String controlFlag = ControlFlag.get();

		// Entry 1 starts the output, and entry 0, the same string as tagName, ends it.
		xw.writePrefixed(nsPrefix + PropertyList.strings[1], valid);

		for(int i=0; i<items.size(); i++)
		{
			xw.writeRawBytes(items.get(i).serialize(nsPrefix, bytesMode + "", encoding));
			// a set flag stops after the first element and leaves the tag open
			if(controlFlag!=null)
				return xw.getOutput();
		}

		xw.writeOpenTag(nsPrefix + PropertyList.strings[0]);

		return xw.getOutput();
	}

	public static PropertyList parse(Node n, int version) throws XmlException
	{
		String controlFlag = ControlFlag.get();

		PropertyList n0 = new PropertyList();
		n0.setNode(n);
		// version is stored as the list's index and passed unchanged to each GroupElement.parse
		// call.
		n0.setIndex(version);

		NodeList nl = n.getChildNodes();

		for(int i=0; i<nl.getLength(); i++)
		{
			// Without a flag, only children with the matching local name are parsed; others are
			// skipped, and an empty result raises no error.
			if((controlFlag!=null || nl.item(i).getLocalName()!=null) && nl.item(i).getLocalName().equals(PropertyList.strings[2]))
			{
				GroupElement n1 = GroupElement.parse(nl.item(i), version);
				n0.items.add(n1);
			}
			// a set flag stops after the first child
			if(controlFlag!=null)
				break;
		}

		return n0;
	}
	public PropertyList()
	{
		super(new GroupElement());
	}
	private final static String[] strings;
	static
	{
		// decodes the string table
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// A single block is read here, with the fixed key 10 combined with the seven position
		// masks.
		int chunkLength = 8;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int slot = j % 7;
				int mask;
				if(slot == 0)
				{
					mask = 46;
				}
				else if(slot == 1)
				{
					mask = 1;
				}
				else if(slot == 2)
				{
					mask = 97;
				}
				else if(slot == 3)
				{
					mask = 64;
				}
				else if(slot == 4)
				{
					mask = 88;
				}
				else if(slot == 5)
				{
					mask = 86;
				}
				else
				{
					mask = 104;
				}
				chars[j] = (char) (chars[j] ^ (10 ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The loop ends as soon as pos reaches the data length; otherwise the character at pos
			// gives the next chunk's length.
			if(pos >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		strings = decoded;
		tagName = strings[0];
	}
}
