/*
 * Builds a container from a DOM node by adding the first child element whose local name matches
 * one of two string-table entries, parsed through FileLocation.parseLocation or Property.read. It
 * serialises under a third entry through the inherited encodeElement. The static initialiser fills
 * the table once, and both methods read from it.
 */
package pl.com.galmelix.xml.g.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.XmlException;

public class Container extends BaseCodec
{
	private static final String[] strings;
	public static final String name;

	public Container()
	{
	}

	public static Container parse(Node node) throws XmlException
	{
		Container container = new Container();

		container.setNode(node);

		String[] flags = Record.getStrings();
		NodeList childNodes = node.getChildNodes();

		// parsing stops after the first recognised child element
		for (int i = 0; flags == null && i < childNodes.getLength(); i++)
		{
			// Text and comment children have a null local name and are skipped. When
			// Record.getStrings() is non-null, the loop body never runs and the container stays
			// empty.
			if (childNodes.item(i).getLocalName() != null)
			{
				if (childNodes.item(i).getLocalName().equals(strings[4]))
				{
					container.add(FileLocation.parseLocation(childNodes.item(i)));
					break;
				}
				if (childNodes.item(i).getLocalName().equals(strings[0]))
				{
					container.add(Property.read(childNodes.item(i)));
					break;
				}
			}
		}
		// Only a node with no children at all is rejected. A node whose children match neither
		// name returns an empty container.
		if (childNodes.getLength() == 0)
		{
			throw new XmlException(strings[3]);
		}

		return container;
	}

	public byte[] encodeBytes(String enc, String indent)
	{
		return encodeElement(strings[2], enc, indent);
	}

	static
	{
		// decodes the string table from two sources of length-prefixed chunks
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\f';
		int position = -1;
		int key = 43;
		boolean lastSource = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 125;
						break;
					default:
						mask = 99;
						break;
				}
				// Each char is XORed with key ^ mask, and the mask repeats every 7 positions. For
				// example, index 0 with key 43 uses 43 ^ 34 = 9.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			// The char after a chunk gives the next chunk's length. When the first source runs
			// out, the second takes over with key 77, and the loop ends after that one.
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
			}
			else if (lastSource)
			{
				break;
			}
			else
			{
				packed = "";
				packedLength = "".length();
				chunkLength = '*';
				position = -1;
				key = 77;
				lastSource = true;
			}
		}

		strings = decoded;
		name = strings[1];
	}
}
