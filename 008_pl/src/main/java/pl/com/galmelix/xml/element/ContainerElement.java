/*
 * Reads and writes an XML container element whose child tag names come from a string table built
 * once in the static block. parse walks a node's DOM children and adds a parsed object for each
 * recognised tag. encode writes an opening tag, the inherited content, optional groups and a
 * closing tag into one byte array. Both methods read the legacy flag once per call and branch on
 * it throughout.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends R {

	public static final String rootName;
	private static final String[] lookupTable;

	/**
	 * The output order is fixed: the opening value, the content encoder bytes, the item group only
	 * under the legacy flag, the row group when present, then the closing tag. Each nested part
	 * gets the same prefix, encoding and standalone values.
	 */
	public byte[] encode(String encoding, String standalone, String prefix)
	{
		XmlWriter elementWriter = new XmlWriter(encoding, standalone);

		boolean legacy = FeatureFlags.isLegacy();

		elementWriter.writeValue(prefix + lookupTable[1], dirty);

		elementWriter.writeRawBytes(contentEncoder.encode(prefix, encoding + "", standalone));

		if (legacy)
		{
			if (itemGroup != null)
			{
				elementWriter.writeRawBytes(itemGroup.serialize(prefix, encoding + "", standalone));
			}
		}

		if (rowGroup != null)
		{
			elementWriter.writeRawBytes(rowGroup.serialize(prefix, encoding + "", standalone));
		}

		elementWriter.writeOpenTag(prefix + lookupTable[3]);

        return elementWriter.getOutput();
	}

	public static ContainerElement parse(Node source, int prefixIndex) throws XmlException
	{
		ContainerElement element = new ContainerElement();

		element.setNode(source);

		NodeList children;
		Node currentChild = null;
		String nodeName = "";

		int i;
		boolean legacy = FeatureFlags.isLegacy();

		element.setIndex(prefixIndex);

		children = source.getChildNodes();

		for (i = 0; i < children.getLength(); i++)
		{
			currentChild = children.item(i);
			nodeName = currentChild.getLocalName();

			// without the legacy flag only the first child is looked at, and only for a chapter list
			if (!legacy || nodeName != null)
			{
				// Under the legacy flag a named child is tested against entries 4, 2 and 0 in turn
				// and handed to the matching parser. Without the flag the single test uses entry
				// 4, not entry 0, to pick a chapter list.
				boolean matches = nodeName.equals(lookupTable[4]);

				if (legacy)
				{
					if (matches)
						element.add(AttributeParser.parse(currentChild, prefixIndex));

					matches = currentChild.getLocalName().equals(lookupTable[2]);

					if (matches)
						element.add(ElementParser.parse(currentChild, prefixIndex));

					matches = currentChild.getLocalName().equals(lookupTable[0]);
				}

				if (matches)
					element.add(ChapterList.parse(currentChild, prefixIndex));
			}

			if (!legacy)
				break;
		}

		return element;
	}

	// Decodes the string table from two encoded parts.
	static
	{
		String[] strings = new String[5];
		int j = 0;
		String data = "";
		int dataSize = data.length();
		int keySize = 23;
		int offset = -1;
		int charKey = 120;
		boolean secondPart = false;

		// Each pass skips one length character, cuts the next keySize characters and XORs each
		// with charKey ^ mask, where the mask cycles by position modulo 7, so position 7 reuses
		// case 0's mask. The character after the cut gives the next length. When data runs out,
		// the second part restarts with length 11 and key 112.
		while (true)
		{
			offset++;

			char[] charArray = data.substring(offset, offset + keySize).toCharArray();
			int i = 0;

			do
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 73;
					break;
				}
				charArray[i] ^= charKey ^ mask;
				i++;
			}
			while (i < charArray.length);

			strings[j++] = new String(charArray).intern();
			offset += keySize;

			if (offset < dataSize)
			{
				keySize = data.charAt(offset);
				continue;
			}

			if (secondPart)
				break;

			secondPart = true;
			data = "";
			dataSize = data.length();
			keySize = 11;
			offset = -1;
			charKey = 112;
		}

		lookupTable = strings;
		rootName = lookupTable[3];
	}
}
