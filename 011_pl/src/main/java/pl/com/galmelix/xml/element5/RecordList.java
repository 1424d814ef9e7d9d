/*
 * Holds a list of Record elements and converts it to and from XML. parse binds a new list to the
 * DOM node and version, then turns each child whose local name equals table entry 3 into a Record,
 * and it fails with entry 2 as the message when the node has no children. serialize writes a
 * prefixed start entry, then each Record's bytes, then a tag named tagName. A set ControlFlag
 * skips parsing of all children and stops serializing after the first Record.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class RecordList extends ElementList<Record>
{
	public final static String tagName;

	public byte[] serialize(String nsPrefix, String bytesMode, String encoding)
	{
		XmlWriter xw = new XmlWriter(bytesMode, encoding);
		String controlFlag = ControlFlag.get();

		// The start uses entry 1, and the closing write uses entry 0, which is also tagName.
		xw.writePrefixed(nsPrefix + RecordList.strings[1], valid);

		for(int i=0; i<items.size(); i++)
		{
			xw.writeRawBytes(items.get(i).serialize(nsPrefix, bytesMode + "", encoding));
			// a set flag stops after the first element and leaves the tag open
			if(controlFlag!=null)
				return xw.getOutput();
		}

		xw.writeOpenTag(nsPrefix + RecordList.strings[0]);

		return xw.getOutput();
	}

	public static RecordList parse(Node n, int version) throws XmlException
	{
		String controlFlag = ControlFlag.get();

		RecordList n0 = new RecordList();
		n0.setNode(n);
		n0.setIndex(version);

		NodeList nl = n.getChildNodes();
		int i = 0;

		// a set flag skips all children
		while(i<nl.getLength() && controlFlag==null)
		{
			// Only element children whose local name equals entry 3 become Records; text nodes
			// have a null local name and are passed over.
			if(nl.item(i).getLocalName()!=null && nl.item(i).getLocalName().equals(RecordList.strings[3]))
			{
				Record n1 = Record.parse(nl.item(i), version);
				n0.items.add(n1);
			}
			i++;
		}

		// This checks the raw child count, not the number of Records, so a node with only
		// non-matching children still returns an empty list.
		if (nl.getLength() == 0)
			throw new XmlException(RecordList.strings[2]);

		return n0;
	}
	public RecordList()
	{
		super(new Record());
	}
	private final static String[] strings;
	static
	{
		// decodes the string table, which is stored in two blocks with separate keys
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Initial chunk length and key for the first block; pos starts at -1 so that the first
		// increment lands on index 0.
		int chunkLength = 9;
		int key = 42;
		boolean secondBlock = false;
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
					mask = 31;
				}
				else if(slot == 1)
				{
					mask = 87;
				}
				else if(slot == 2)
				{
					mask = 50;
				}
				else if(slot == 3)
				{
					mask = 125;
				}
				else if(slot == 4)
				{
					mask = 4;
				}
				else if(slot == 5)
				{
					mask = 2;
				}
				else
				{
					mask = 91;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// While data remains, the character at pos gives the next chunk's length, and the loop
			// goes on in the same block.
			if(pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if(secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			// Switching blocks resets pos and loads the second block's own starting length and
			// key; decoded must have room for the entries of both blocks.
			chunkLength = 38;
			key = 61;
			pos = -1;
		}
		strings = decoded;
		tagName = strings[0];
	}
}
