/*
 * Wraps a single XmlSettings signer. parse builds one from the matching child of a DOM element,
 * and encrypt writes it back between this setting's own tag output. Tag names come from three
 * strings unpacked by the static initializer: tag is tagNames[0], encrypt's leading element is
 * tagNames[1], and parse looks for children named tagNames[2].
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignerSetting
{
	private XmlSettings signer = null;

//********************************************************************************************
//	Property Get / Set
//********************************************************************************************

	public XmlSettings getSigner()
	{
		return signer;
	}

	public void setSigner(XmlSettings signer)
	{
		this.signer = signer;
	}

//********************************************************************************************
//	Encodes/Parsing methods
//********************************************************************************************
	// encodes the settings as XML data
	public byte[] encrypt(String keyGuid) throws Exception
	{
		XmlWriter writer = new XmlWriter("", keyGuid);
		writer.writePrefixed(tagNames[1], true);
		// signer must be set before this call, because its own encrypt output for the same keyGuid
		// is copied in as raw bytes.
		writer.writeRawBytes(signer.encrypt(keyGuid));
		writer.writeOpenTag(tag);
		return writer.getOutput();
	}

	// parses object from XML data
	public static SignerSetting parse(Node node) throws XmlException
	{
		SignerSetting result = new SignerSetting();

		NodeList al = node.getChildNodes();

		for (int i=0; i < al.getLength(); i++)
		{
			String nodeName = al.item(i).getLocalName();
			if (nodeName == null)
				continue;

			// No break follows a match, so when several children match, the last one replaces the
			// earlier signers.
			if (nodeName.equals(tagNames[2]))
			{
				result.setSigner(XmlSettings.fromXml(al.item(i)));
			}
		}

		return result;
	}

//********************************************************************************************
//********************************************************************************************

	// XML tag for whole entry
	public static final String tag;
	// XML tags 
	private static final String [] tagNames;

	//********************************************************************************************
	// DO NOT DELETE OR CHANGE LINES BELOW

	static {
		String [] cvt = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk is 7 characters starting at index 0; each later length is read from the
		// character that follows the previous chunk.
		int chunkLength = 7;
		int offset = -1;
		while (true) {
			offset++;
			char[] ch = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do
			{
				ch[i]^=125;
				switch (i % 7) {
				case 0: ch[i]^=85; break;
				case 1: ch[i]^=19; break;
				case 2: ch[i]^=57; break;
				case 3: ch[i]^=65; break;
				case 4: ch[i]^=31; break;
				case 5: ch[i]^=65; break;
				default: ch[i]^=65; break;
				}
				i++;
			} while (i < ch.length);
			cvt[count++] = new String(ch).intern();
			offset += chunkLength;
			if (offset >= packedLength) break;
			chunkLength = packed.charAt(offset);
		}
		tagNames = cvt;
		tag = tagNames[0];
	}
	// DO NOT DELETE OR CHANGE LINES ABOVE
	//********************************************************************************************

} // end of class SignerSetting
