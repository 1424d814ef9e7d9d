/*
 * Wraps a single element's text value. decode checks the node's local name against the first table
 * entry and throws with the second entry on a mismatch. On a match it records the node and copies
 * the first child's value. encodeXML passes the third entry and the caller's tags to the inherited
 * build, and producedAtName exposes that same third entry. The static block fills the table once,
 * before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPProducedAt extends TransformBase
{

	private final static String[] strings;
	public static final String producedAtName;

	public OCSPProducedAt()
	{
	}

	public OCSPProducedAt(String value)
	{
		this.value = value;
	}

	public static OCSPProducedAt decode(Node node)
		throws XmlException
	{
		// The flag is read before the name check but only matters after a match: when it is false,
		// the value is forced to the empty string even if text is present.
		boolean enabled = DataObject.isEnabled();
		if(node.getLocalName().equals(strings[0]))
		{
			OCSPProducedAt producedAt = new OCSPProducedAt();
			producedAt.setNode(node);
			// Only the first child is read; a DOM NodeList returns null from item(0) for an
			// element with no children, which also ends in an empty value rather than an
			// exception.
			Node valueNode = node.getChildNodes().item(0);
			if(enabled && valueNode != null)
			{
				producedAt.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return producedAt;
			}
			producedAt.setValue("");
			return producedAt;
		} else
		{
			throw new XmlException(strings[1]);
		}
	}

	public byte[] encodeXML(String startTag, String endTag)
	{
		return build(strings[2], startTag, endTag);
	}

	// decodes the string table: each chunk is prefixed by its length and XOR-masked
	static 
	{
		String decoded[] = new String[3];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 14;
		int pos = -1;
		do
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
				case 1:
					mask = 12;
					break;

				case 2:
					mask = 121;
					break;

				case 3:
					mask = 78;
					break;

				case 4:
					mask = 36;
					break;

				case 5:
					mask = 52;
					break;

				case 6:
					mask = 111;
					break;

				default:
					mask = 3;
					break;
				}
				// Each char is XORed with 75 combined with a mask chosen by its index modulo 7, so
				// index 0 uses 75^3 = 72 and index 8 uses 75^12 = 71.
				chars[index] = (char)(chars[index] ^ (75 ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = (new String(chars)).intern();
			pos += chunkLength;
			if(pos < length)
				chunkLength = encoded.charAt(pos);
		} while(pos < length);
		strings = decoded;
		producedAtName = strings[2];
	}
}
