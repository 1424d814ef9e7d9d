/*
 * Holds one text value read from an element. parse checks the node's local name against one table
 * entry and throws XmlException for any other. It stores the first child's node value, passed
 * through DomSerializer.identity, as the header. encodeBytes writes the value back under another
 * entry through encodeWith.
 */
package pl.com.galmelix.xml.g.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class TextValue extends BaseCipher
{
	private static final String[] strings3;
	public static final String tag;

	public byte[] encodeBytes(String enc, String indent)
	{
		return encodeWith(strings3[0], enc, indent);
	}

	public TextValue()
	{
	}

	public TextValue(String content)
	{
		this.header = content;
	}

	public static TextValue parse(Node node) throws XmlException
	{
		String[] flags = Record.getStrings();

		if (!node.getLocalName().equals(strings3[1]))
		{
			throw new XmlException(strings3[2]);
		}

		TextValue textValue = new TextValue();

		textValue.setNode(node);

		// Only the first child is read. No child, or a non-null Record.getStrings(), leaves the
		// header as the empty string rather than null.
		Node contentNode = node.getChildNodes().item(0);

		if (flags == null && contentNode != null)
		{
			textValue.setHeader(DomSerializer.identity(contentNode.getNodeValue()));
		}
		else
		{
			textValue.setHeader("");
		}

		return textValue;
	}

	static
	{
		// decodes the string table from length-prefixed chunks
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\t';
		int position = -1;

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
						mask = 59;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 33;
						break;
				}
				// The key is fixed at 85, so index 0 is XORed with 85 ^ 59 = 110, and the mask
				// repeats every 7 chars.
				chars[index] = (char) (chars[index] ^ (85 ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			// Reading stops once the position passes the end. Otherwise the char at the new
			// position gives the length of the next chunk.
			if ((position += chunkLength) >= packedLength)
			{
				break;
			}
			chunkLength = packed.charAt(position);
		}

		strings3 = decoded;

		tag = strings3[0];
	}
}
