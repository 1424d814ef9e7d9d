/*
 * Holds a response status and an optional bytes element read from an element's children, and
 * writes them back as XML. decode walks the children, dispatching by local name to
 * OCSPResponseStatus.decode and OCSPResponseBytes.decode. encodeXML writes the prefix entry, the
 * status, then the bytes if present, and closes with the entry also exposed as rootName. Both
 * methods read the string table that the static block fills.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponse extends NodeHolder
{

	private OCSPResponseStatus ocspResponseStatus;
	private OCSPResponseBytes ocspResponseBytes;
	private final static String strings[];
	public static final String rootName;

	public OCSPResponse()
	{
	}

	public byte[] encodeXML(String startTag, String endTag)
	{
		// When the flag is set, only the prefix and the status are written; the bytes and the
		// final tag are left out.
		boolean disabled = DataObject.isDisabled();
		XmlWriter writer = new XmlWriter(startTag, endTag);
		writer.writePrefixed(strings[0], modified);
		// The status must have been set, either by decode or by the setter, because it is
		// dereferenced without a check.
		writer.writeRawBytes(ocspResponseStatus.encodeXML(startTag, endTag));
		if(!disabled)
		{
			if(ocspResponseBytes != null)
				writer.writeRawBytes(ocspResponseBytes.encodeXML(startTag, endTag));
			writer.writeOpenTag(strings[4]);
		}
		return writer.getOutput();
	}

	public static OCSPResponse decode(Node node)
		throws XmlException
	{
		boolean disabled = DataObject.isDisabled();
		OCSPResponse response = new OCSPResponse();
		NodeList children = node.getChildNodes();
		int i = children.getLength();
		// when disabled, the loop below starts past the last child
		if(!disabled)
		{
			// Only a childless element is rejected; one holding just text or comments passes and
			// yields a response with no status.
			if(i == 0)
				throw new XmlException(strings[1]);
			response.setNode(node);
			i = 0;
		}
		for(; i < children.getLength(); i++)
		{
			String localName = children.item(i).getLocalName();
			// Non-element children such as text or comments have no local name and are skipped.
			if(localName == null)
				continue;
			if(localName.equals(strings[3]))
			{
				OCSPResponseStatus status = OCSPResponseStatus.decode(children.item(i));
				response.setOcspResponseStatus(status);
			} else
			if(children.item(i).getLocalName().equals(strings[2]))
			{
				OCSPResponseBytes bytes = OCSPResponseBytes.decode(children.item(i));
				response.setOcspResponseBytes(bytes);
				// Returning at the first bytes element means later children are ignored, including
				// a status that follows it; repeated status elements before it overwrite each
				// other, so the last one wins.
				return response;
			}
		}
		return response;
	}

	public OCSPResponseStatus getOcspResponseStatus()
	{
		return ocspResponseStatus;
	}

	public void setOcspResponseStatus(OCSPResponseStatus ocspResponseStatus)
	{
		this.ocspResponseStatus = ocspResponseStatus;
	}

	public OCSPResponseBytes getOcspResponseBytes()
	{
		return ocspResponseBytes;
	}

	public void setOcspResponseBytes(OCSPResponseBytes ocspResponseBytes)
	{
		this.ocspResponseBytes = ocspResponseBytes;
	}

	// decodes the string table from two encoded parts, each with its own XOR key
	static 
	{
		String decoded[] = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 12;
		int pos = -1;
		// The key is combined with the per-index mask, so the same masks give different results in
		// the second part, where the key is 20.
		int key = 5;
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
					mask = 85;
					break;

				case 2:
					mask = 92;
					break;

				case 3:
					mask = 109;
					break;

				case 4:
					mask = 24;
					break;

				case 5:
					mask = 66;
					break;

				case 6:
					mask = 107;
					break;

				default:
					mask = 61;
					break;
				}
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
				// The second part restarts pos and the chunk length, but count keeps running, so
				// its entries fill the slots after the first part's.
				encoded = "";
				length = encoded.length();
				chunkLength = 18;
				pos = -1;
				key = 20;
				secondPart = true;
			} else
			{
				break;
			}
		} while(true);
		strings = decoded;
		// rootName is the tag that encodeXML writes last.
		rootName = strings[4];
	}
}
