/*
 * Holds the Link children of one DOM element and converts them in both directions. fromNode scans
 * the element's direct children, parses each child whose local name equals table entry 3 with
 * Link.parse, and keeps them in order. serialize uses one XmlWriter to write a start entry built
 * from entry 1, then each item's serialized bytes, then a closing entry built from entry 2. The
 * static initializer fills the string table and tagName before either method can run.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.Link;

public class BookList extends pl.com.galmelix.xml.ElementList<Link>
{

	public BookList() 
	{

		super(new Link());
	}
	
	public Link[] toItemArray()
	{
		// Because the array is sized to the current item count, toArray fills this array rather
		// than allocating a new one.
		Link[] list = new Link[items.size()];
		
		return(items.toArray(list));		
	}

	public byte[] serialize(String prefix, String namespace, String encoding)
	{
		XmlWriter writer = new XmlWriter(namespace,encoding);
		writer.writePrefixed(prefix+strings[1], valid);
		// Items get the same prefix, namespace and encoding as the list, so their bytes fall
		// between the two entries written here.
		for(int i = 0; i < items.size(); i++)
		writer.writeRawBytes(items.get(i).serialize(prefix,namespace+"",encoding))
		;
		writer.writeOpenTag(prefix+strings[2]);
		return writer.getOutput();
	}

	static public BookList fromNode(Node node, int index) throws XmlException
	{
		BookList list = new BookList();
		list.setNode(node);
		list.setIndex(index);
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String tag = nodes.item(i).getLocalName(); 
			// Nodes with no local name, such as text and comments, are skipped.
			if(tag==null) continue;
			if(tag.equals(strings[3]))
			{
				// Every child receives the list's own index rather than its position among the
				// children.
				Link child = Link.parse(nodes.item(i),index);
				list.items.add(child);
			}
		}
		// This counts all child nodes, so a childless element throws, while one holding only
		// whitespace text returns an empty list.
		if(nodes.getLength() == 0) 
		{
			throw(new XmlException(strings[0]));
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
		int shift = 47;
		int reps = -1;
		int key = 34;
		boolean secondPart = false;
		// Each pass reads shift chars starting one past the previous chunk, so the first chunk
		// begins at offset 0. The mask depends on a char's position: at y = 8, y % 7 is 1, so mask
		// is 114 and the char is xored with 34 ^ 114 = 80.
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
					mask = 6;
				break;
				case 1:
					mask = 114;
				break;
				case 2:
					mask = 34;
				break;
				case 3:
					mask = 60;
				break;
				case 4:
					mask = 79;
				break;
				case 5:
					mask = 82;
				break;
				default:
					mask = 21;
				break;
				}
				chars[y] = (char)(chars[y] ^ (key ^ mask));
				y++;
			}
			while(chars.length > y);

			temp[index++] = new String(chars).intern();
			// After this step reps points at the char that holds the next chunk's length, and the
			// reps++ at the top of the loop skips that char.
			if((reps += shift) < length)
			{
				shift = strs.charAt(reps);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			// When the first text runs out, the second text is read with its own first length and
			// key. The loop ends after the second text, so the four table slots hold both parts.
			strs = "";
			length = strs.length();
			shift = 18;
			reps = -1;
			key = 88;
			secondPart = true;
		}
		strings = temp;
		tagName = strings[2];
	}
}
