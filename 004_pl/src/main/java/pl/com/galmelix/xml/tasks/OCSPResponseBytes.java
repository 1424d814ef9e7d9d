/*
 * Wraps one basic response element found among a node's children. decode scans the children for
 * the first element whose local name equals the first table entry and delegates it to
 * BasicOCSPResponse.decode. encodeXML writes the fourth entry with the inherited modified flag,
 * then the nested response's bytes, then the third entry, which rootName also exposes. The static
 * block builds the four entries from two parts before any of this runs.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponseBytes extends NodeHolder
{

	private BasicOCSPResponse basicOCSPResponse;
	private final static String strings[];
	public static final String rootName;

	public OCSPResponseBytes()
	{
	}

	public byte[] encodeXML(String startTag, String endTag)
	{
		XmlWriter writer = new XmlWriter(startTag, endTag);
		writer.writePrefixed(strings[3], modified);
		// basicOCSPResponse must be set beforehand, because it is encoded without a null check.
		writer.writeRawBytes(basicOCSPResponse.encodeXML(startTag, endTag));
		writer.writeOpenTag(strings[2]);
		return writer.getOutput();
	}

	public static OCSPResponseBytes decode(Node node)
		throws XmlException
	{
		OCSPResponseBytes responseBytes = new OCSPResponseBytes();
		boolean disabled = DataObject.isDisabled();
		NodeList children = node.getChildNodes();
		int i = children.getLength();
		// when disabled, the loop below starts past the last child
		if(!disabled)
		{
			// A childless element is rejected; any other element passes even if no matching child
			// is found, leaving basicOCSPResponse null.
			if(i == 0)
				throw new XmlException(strings[1]);
			responseBytes.setNode(node);
			i = 0;
		}
		for(; i < children.getLength(); i++)
		{
			String localName = children.item(i).getLocalName();
			// Skips nodes without a local name, such as text between elements.
			if(localName == null)
				continue;
			if(localName.equals(strings[0]))
			{
				BasicOCSPResponse basicResponse = BasicOCSPResponse.decode(children.item(i));
				responseBytes.setBasicOCSPResponse(basicResponse);
				// The first matching child wins; any later ones are not read.
				return responseBytes;
			}
		}
		return responseBytes;
	}

	public BasicOCSPResponse getBasicOCSPResponse()
	{
		return basicOCSPResponse;
	}

	public void setBasicOCSPResponse(BasicOCSPResponse basicOCSPResponse)
	{
		this.basicOCSPResponse = basicOCSPResponse;
	}

	// decodes the string table from two encoded parts, each with its own XOR key
	static 
	{
		String decoded[] = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 17;
		int pos = -1;
		int key = 122;
		boolean secondPart = false;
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
					mask = 68;
					break;

				case 2:
					mask = 62;
					break;

				case 3:
					mask = 120;
					break;

				case 4:
					mask = 48;
					break;

				case 5:
					mask = 111;
					break;

				case 6:
					mask = 94;
					break;

				default:
					mask = 122;
					break;
				}
				// In the first part the key equals the index-0 mask, so every seventh char is
				// XORed with 122^122 = 0 and stays unchanged; in the second part the same position
				// uses 29^122 = 103.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = (new String(chars)).intern();
			pos += chunkLength;
			if(pos < length)
			{
				chunkLength = encoded.charAt(pos);
			} else
			if(!secondPart)
			{
				// Switching parts resets pos, the chunk length and the key, while count keeps
				// going, so slots 0 onward fill in order across both parts.
				encoded = "";
				length = encoded.length();
				chunkLength = 17;
				pos = -1;
				key = 29;
				secondPart = true;
			} else
			{
				break;
			}
		} while(true);
		strings = decoded;
		rootName = strings[2];
	}
}
