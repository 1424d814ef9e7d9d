/*
 * Holds the Chapter children of one DOM element and converts them in both directions. fromNode
 * keeps each direct child whose local name equals table entry 0, parsed with Chapter.fromNode.
 * serialize writes a start entry with writeLine from entry 3, then each chapter's bytes in list
 * order, then a closing entry from entry 2. The string table and tagName are set once, in the
 * static initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ChapterList extends pl.com.galmelix.xml.ElementList<Chapter>
{

	public ChapterList()
	{
		super(new Chapter());
	}
 
	@Override
	public byte[] serialize(String prefix, String parentNS, String encoding) 
	{
		XmlWriter writer = new XmlWriter(parentNS,encoding);
		writer.writeLine(prefix+strings[3],valid);
		for(int i = 0; i < items.size(); i++)
		{
			Chapter element = items.get(i);
			// Each chapter is serialized with the list's prefix and encoding, and its bytes are
			// copied unchanged between the start and closing entries.
			writer.writeRawBytes(element.serialize(prefix,parentNS+"",encoding));
		}
		writer.writeOpenTag(prefix+strings[2]);
		return writer.getOutput();
	}

	static public ChapterList fromNode(Node node, int index) throws XmlException
	{
		ChapterList list = new ChapterList();
		list.setNode(node);
		list.setIndex(index);
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String tag = nodes.item(i).getLocalName();
			// Text, comment and other nodes without a local name are skipped.
			if(tag == null)	continue;
			if(tag.equals(strings[0]))
			{
				// The list's index is passed to every chapter.
				Chapter child = Chapter.fromNode(nodes.item(i),index);
				list.items.add(child);
			}
		}
		// The test is on the raw child count, not on matched chapters, so non-matching children
		// alone still give a valid, empty list.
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
		int shift = 18;
		int reps = -1;
		int key = 23;
		boolean secondPart = false;
		// Chunks are read one after another from the text. With key 23, a char at y = 3 gets mask
		// 52 and is xored with 23 ^ 52 = 35.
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
					mask = 31;
				break;
				case 1:
					mask = 69;
				break;
				case 2:
					mask = 66;
				break;
				case 3:
					mask = 52;
				break;
				case 4:
					mask = 65;
				break;
				case 5:
					mask = 74;
				break;
				default:
					mask = 34;
				break;
				}
				chars[y] = (char)(chars[y] ^ (key ^ mask));
				y++;
			}
			while(chars.length > y);

			temp[index++] = new String(chars).intern();
			// Moving reps past the chunk lands it on the length char for the next chunk.
			if((reps += shift) < length)
			{
				shift = strs.charAt(reps);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			// The second text starts with a chunk length of 19 and key 102. Its entries fill the
			// table slots after those of the first text.
			strs = "";
			length = strs.length();
			shift = 19;
			reps = -1;
			key = 102;
			secondPart = true;
		}
		strings = temp;
		// tagName is entry 2, the same entry that serialize uses for the closing call.
		tagName = strings[2];
	}
}
