/*
 * Holds a text value and an optional attribute value read from a DOM element, and writes them back
 * as bytes through an XmlWriter. fromNode fills both fields from a parsed node. serialize emits
 * the element name, the attribute when it is set, the escaped text and a final tag name, all taken
 * from the string table. Both methods do this work only when XmlNodeBase.getRegistry() returns a
 * non-null array.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class AttributedText extends XmlNodeBase
{
	/**
	 * Set from entry 1 of the string table when the static block finishes, so it is ready once the
	 * class has loaded.
	 */
	public static final String elementName;
	private String textValue;
	private String attributeValue;
	
	public String getTextValue()
	{
		return textValue;
	}
	public void setTextValue(String value)
	{
		this.textValue = value;
	}
	public static AttributedText fromNode(Node node) throws Exception
	{
		XmlNodeBase[] items = XmlNodeBase.getRegistry();
		// A node created without namespace awareness reports a null local name, and it is rejected
		// here before any field is read.
		if (node.getLocalName() == null)
			throw new XmlException(strings[4]);
		AttributedText result = new AttributedText();
		Node attr = node.getAttributes().getNamedItem(strings[2]);
		if (items != null)
		{
			if (attr != null)
			{
				result.attributeValue = attr.getNodeValue();
			}
			// Only the first child's value is kept, so content after the first child node is
			// ignored, and a node with no children makes item(0) return null so this line throws a
			// NullPointerException.
			result.textValue = node.getChildNodes().item(0).getNodeValue();
		}
		return result;
	}
	public byte[] serialize(String version, String encoding)
	{
		XmlNodeBase[] items = XmlNodeBase.getRegistry();
		XmlWriter writer = new XmlWriter(version, encoding);
		writer.writeIndented(strings[0]);
		if (items != null)
		{
			// The attribute is optional: a null value, as fromNode leaves it when the source had
			// none, writes nothing.
			if (attributeValue != null)
				writer.writeAttribute(strings[3], attributeValue);
			writer.writeBlankLine(valid);
			writer.writeEscaped(textValue);
			writer.writeOpenTag(strings[1]);
		}
		return writer.getOutput();
	}

	/**
	 * Returns its argument unchanged, so a caller rethrows the original exception.
	 */
	private static Exception wrapException(Exception exception)
	{
		return exception;
	}

	/**
	 * Filled once by the static block below. Entry 1 names the element, entries 2 and 3 are the
	 * attribute names read and written, and entry 4 is the rejection message.
	 */
	private static final String[] strings;
	static
	{
		// Decodes the string table: two encoded blocks of length-prefixed entries
		String[] temp = new String[5];
		int index = 0;
		String text = "";
		int length = text.length();
		int scale = 11;
		int offset = -1;
		int key = 68;
		int mode = -1;
		while (true)
		{
			offset++;
			String key_text = text.substring(offset, (offset + scale));
			char[] chars = key_text.toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 20;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			temp[index++] = new String(chars).intern();
			offset += scale;
			if (offset < length)
			{
				scale = text.charAt(offset);
				continue;
			}
			if (mode == 0)
				break;
			text = "";
			length = text.length();
			scale = 4;
			offset = -1;
			key = 84;
			mode = 0;
		}
		strings = temp;
		elementName = strings[1];
	}
}
