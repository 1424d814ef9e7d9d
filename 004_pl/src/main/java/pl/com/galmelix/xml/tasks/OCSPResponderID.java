/*
 * Mirrors the other single-value element classes, but with its own table order. decode compares
 * the local name with the third entry and throws with the first entry on a mismatch. encodeXML
 * builds output with the second entry. responderIdName is therefore the name checked in decode,
 * not the name passed to build. The static block fills the table before any call.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPResponderID extends TransformBase
{

	private final static String strings[];
	public static final String responderIdName;

	public OCSPResponderID()
	{
	}

	public OCSPResponderID(String value)
	{
		this.value = value;
	}

	public static OCSPResponderID decode(Node node)
		throws XmlException
	{
		// A false flag still accepts a matching element but stores an empty value instead of its
		// text.
		boolean enabled = DataObject.isEnabled();
		if(node.getLocalName().equals(strings[2]))
		{
			OCSPResponderID responderId = new OCSPResponderID();
			responderId.setNode(node);
			// Only the first child node supplies the value; a missing child yields null here and
			// leads to the empty-value branch.
			Node valueNode = node.getChildNodes().item(0);
			if(enabled && valueNode != null)
			{
				responderId.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
				return responderId;
			}
			responderId.setValue("");
			return responderId;
		} else
		{
			throw new XmlException(strings[0]);
		}
	}

	public byte[] encodeXML(String startTag, String endTag)
	{
		return build(strings[1], startTag, endTag);
	}

	// decodes the string table: each chunk is prefixed by its length and XOR-masked
	static 
	{
		String decoded[] = new String[3];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 44;
		int pos = -1;
		do
		{
			pos++;
			// pos is pre-incremented, so the char right after each chunk is read as the next
			// chunk's length and then skipped: the first chunk spans indices 0 to 43, and the
			// length of the next sits at index 44.
			char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
				case 1:
					mask = 110;
					break;

				case 2:
					mask = 101;
					break;

				case 3:
					mask = 108;
					break;

				case 4:
					mask = 97;
					break;

				case 5:
					mask = 5;
					break;

				case 6:
					mask = 98;
					break;

				default:
					mask = 2;
					break;
				}
				chars[index] = (char)(chars[index] ^ (67 ^ mask));
				index++;
			} while(index < chars.length);
			// Entries are stored in the order the chunks appear, which fixes which index each
			// method uses.
			decoded[count++] = (new String(chars)).intern();
			pos += chunkLength;
			if(pos < length)
				chunkLength = encoded.charAt(pos);
		} while(pos < length);
		strings = decoded;
		responderIdName = strings[2];
	}
}
