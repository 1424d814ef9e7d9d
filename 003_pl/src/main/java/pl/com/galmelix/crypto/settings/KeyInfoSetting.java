/*
 * Reads a key-information setting from a DOM element. parse walks the element's children and hands
 * the first child whose local name equals tagNames[0] to KeySettings.parse, storing the result.
 * keyInfo stays null when no child matches. The tag names are unpacked once by the static
 * initializer, which runs before parse can compare any names.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class KeyInfoSetting
{
	KeySettings keyInfo = null;

//********************************************************************************************
//	Property Get / Set
//********************************************************************************************

	public KeySettings getKeyInfo()
	{
		return keyInfo;
	}
	
//********************************************************************************************
//	Encodes/Parsing methods
//********************************************************************************************

	// parses object from XML data
	public static KeyInfoSetting parse(Node node) throws XmlException
	{
		KeyInfoSetting result = new KeyInfoSetting();

		NodeList al = node.getChildNodes();

		for (int i=0; i < al.getLength(); i++)
		{
			String nodeName = al.item(i).getLocalName();
			// Text, comment and other nodes without a local name are skipped here.
			if (nodeName == null)
				continue;

			// first key entry wins
			if (nodeName.equals(tagNames[0]))
			{
				result.keyInfo = KeySettings.parse(al.item(i));
				break;
			}

		}
		
		return result;
	}

//********************************************************************************************
//	Private Member Data
//********************************************************************************************

	// XML tag for whole entry
	public static final String tag;
	// XML tags 
	private static final String [] tagNames;

	//********************************************************************************************
	// DO NOT DELETE OR CHANGE LINES BELOW

	static {
		// Unpacks two names: tagNames[0] is the child element parse looks for, and tagNames[1]
		// becomes tag.
		String [] cvt = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 20;
		int offset = -1;
		while (true) {
			// Skips the length character; on the first pass this moves offset from -1 to 0, so a
			// first chunk of 20 covers indices 0 to 19, the char at 20 gives the next length, and
			// that chunk starts at 21.
			offset++;
			char[] ch = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do
			{
				ch[i]^=4;
				switch (i % 7) {
				case 0: ch[i]^=91; break;
				case 1: ch[i]^=109; break;
				case 2: ch[i]^=14; break;
				case 3: ch[i]^=64; break;
				case 4: ch[i]^=44; break;
				case 5: ch[i]^=111; break;
				default: ch[i]^=64; break;
				}
				i++;
			} while (i < ch.length);
			cvt[count++] = new String(ch).intern();
			offset += chunkLength;
			if (offset >= packedLength) break;
			chunkLength = packed.charAt(offset);
		}
		tagNames = cvt;
		tag = tagNames[1];
	}
	// DO NOT DELETE OR CHANGE LINES ABOVE
	//********************************************************************************************

} // end of class KeyInfoSetting
