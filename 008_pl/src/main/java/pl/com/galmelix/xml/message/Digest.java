/*
 * Reads and writes a digest element over the DOM, using a label table that is filled once, when
 * the class loads, by the static block at the end. parse accepts only a node whose local name
 * matches one label and copies its first child's text into the value, while encode hands another
 * label to the inherited buildSignedElement.
 */
package pl.com.galmelix.xml.message;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class Digest extends XmlElementBase
{

	public static final String elementName;
	private static final String[] labels;
	public byte[] encode(String nsPrefix, String charEncoding)
	{

		return (buildSignedElement(Digest.labels[0], nsPrefix, charEncoding));

	}
	public static Digest parse(Node node)
		throws XmlException
	{
		// Any other element name ends in an XmlException built from a third label.
		if (node.getLocalName().equals(labels[1]))
		{
			Digest digest = new Digest();

			digest.setNode(node);
			// The node must have a child, because the DOM returns null from item(0) on an empty
			// list.
			digest.setValue(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));

			return (digest);
		}
		throw new XmlException(labels[2]);
	}
	// Decodes the label table from its packed, length-prefixed form.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk is 12 chars long, and each later chunk's length is read from the char
		// just before it.
		char chunkLength = '\f';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 22;
						break;
				}
				// The mask repeats every seven chars, and each char is XORed with 64 and that
				// mask.
				chars[index] = (char) (chars[index] ^ (64 ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		labels = decoded;
		// elementName is the same first label that encode writes.
		elementName = labels[0];
	}
}
