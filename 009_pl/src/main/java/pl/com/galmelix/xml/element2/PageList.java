/*
 * Holds the Page children of one DOM element and converts them in both directions. fromNode keeps
 * each direct child whose local name equals table entry 0, parsed by Page.parse. serialize writes
 * a start entry from entry 2, then each page's rendered bytes, then a closing entry from entry 3.
 * The static initializer builds the string table, and tagName is entry 3.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PageList extends pl.com.galmelix.xml.ElementList<Page>
{

	public PageList()
	{
		super(new Page());
	}

	public byte[] serialize(String prefix, String parentNS, String encoding)
	{
		XmlWriter writer = new XmlWriter(parentNS,encoding);
		writer.writePrefixed(prefix + strings[2], valid);
		for(int i = 0; i < items.size(); i++)
		{
			Page element = items.get(i);
		// Unlike the other lists, pages are rendered with only the namespace and encoding, so the
		// prefix is not passed to them.
		writer.writeRawBytes(element.render(parentNS+"",encoding
			));
		}
		writer.writeOpenTag(prefix + strings[3]);
		return writer.getOutput();
	}
	
	static public PageList fromNode(Node node, int index) throws XmlException
	{
		PageList list = new PageList();
		list.setNode(node);
		list.setIndex(index);
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String tag = nodes.item(i).getLocalName(); 
			// This null test guards the equals call below it, because nodes without a local name
			// return null.
			if(tag != null)
			if(tag.equals(strings[0]))
			{
				// Page.parse takes only the node, so the list index is not given to pages.
				Page child = Page.parse(nodes.item(i));
				list.items.add(child);
			}
		}
		// An element with no child nodes at all throws, using entry 1 as the message.
		if(nodes.getLength() == 0)
		{
			throw(new XmlException(strings[1]));
		}
		return(list);
	}
	public static final String tagName;
	//strings
	private static final String[] strings;
	static
	{
		//decodes the string table: length-prefixed chunks, each char xored with the key and a 7-step pattern
		String[] temp = new String[4];
		int index = 0;
		String strs = "";
		int length = strs.length();
		int shift = 8;
		int reps = -1;
		int key = 18;
		boolean secondPart = false;
		// Chunks are read in sequence, with the first chunk 8 chars long. With key 18, a char at y
		// = 6 takes the default mask 100 and is xored with 18 ^ 100 = 118.
		for( ; ; )
		{
			reps++;
			char[] chars = strs.substring(reps, reps+shift).toCharArray();
			int y = 0;
			do
			{
				int mask;
				switch (y % 7)
				{
				case 0:
					mask = 72;
				break;
				case 1:
					mask = 57;
				break;
				case 2:
					mask = 85;
				break;
				case 3:
					mask = 32;
				break;
				case 4:
					mask = 74;
				break;
				case 5:
					mask = 39;
				break;
				default:
					mask = 100;
				break;
				}
				chars[y] = (char)(chars[y] ^ (key ^ mask));
				y++;
			}
			while(chars.length > y);

			temp[index++] = new String(chars).intern();
			if((reps += shift) < length)
			{
				shift = strs.charAt(reps);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			// For the second text the chunk length is reset to 9 and the key to 124. reps returns
			// to -1 so that reading restarts at offset 0.
			strs = "";
			length = strs.length();
			shift = 9;
			reps = -1;
			key = 124;
			secondPart = true;
		}
		strings = temp;
		tagName = strings[3];
	}
}
