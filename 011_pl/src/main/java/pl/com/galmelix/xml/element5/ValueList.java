/*
 * Holds a list of Value entries and converts it to and from XML. parse binds a new list to the DOM
 * node and version, then adds a Value for each child whose local name equals table entry 2.
 * serialize writes a prefixed start entry, then each Value's bytes, then a tag named tagName.
 * ControlFlag is read once per call, and a set flag ends either loop after its first pass. The
 * static initializer fills a three-entry table from one block.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class ValueList extends ElementList<Value>
{
	public final static String tagName;

	public byte[] serialize(String nsPrefix, String bytesMode, String encoding)
	{
		XmlWriter xw = new XmlWriter(bytesMode, encoding);

		// The start uses entry 0, and the closing write uses entry 1, which is tagName.
		xw.writePrefixed(nsPrefix + ValueList.strings[0], valid);
		String controlFlag = ControlFlag.get();

		for(int i=0; i<items.size(); i++)
		{
			xw.writeRawBytes(items.get(i).serialize(nsPrefix, bytesMode + "", encoding));
			// a set flag stops after the first element and leaves the tag open
			if(controlFlag!=null)
				return xw.getOutput();
		}

		xw.writeOpenTag(nsPrefix + ValueList.strings[1]);

		return xw.getOutput();
	}

	public static ValueList parse(Node n, int version) throws XmlException
	{
		ValueList n0 = new ValueList();
		n0.setNode(n);
		String controlFlag = ControlFlag.get();
		n0.setIndex(version);

		NodeList nl = n.getChildNodes();

		for(int i=0; i<nl.getLength(); i++)
		{
			// Without a flag, only element children with the matching local name become Values; an
			// empty result is returned with no error.
			if((controlFlag!=null || nl.item(i).getLocalName()!=null) && nl.item(i).getLocalName().equals(ValueList.strings[2]))
			{
				Value n1 = Value.parse(nl.item(i), version);
				// Values are added through ElementList.add, not appended to items directly as the
				// other lists do.
				n0.add(n1);
			}
			// a set flag stops after the first child
			if(controlFlag!=null)
				break;
		}

		return n0;
	}
	public ValueList()
	{
		super(new Value());
	}
	private final static String[] strings;
	static
	{
		// decodes the string table
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// A single block is read, using the fixed key 97 combined with the seven position masks.
		int chunkLength = 10;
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
					mask = 3;
				}
				else if(slot == 1)
				{
					mask = 16;
				}
				else if(slot == 2)
				{
					mask = 96;
				}
				else if(slot == 3)
				{
					mask = 117;
				}
				else if(slot == 4)
				{
					mask = 78;
				}
				else if(slot == 5)
				{
					mask = 72;
				}
				else
				{
					mask = 117;
				}
				chars[j] = (char) (chars[j] ^ (97 ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The loop ends once pos reaches the data length; otherwise the character at pos gives
			// the length of the next chunk.
			if(pos >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		strings = decoded;
		tagName = strings[1];
	}
}
