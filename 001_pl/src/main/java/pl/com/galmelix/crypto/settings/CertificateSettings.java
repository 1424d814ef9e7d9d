/*
 * Reads a certificate entry from an XML element. fromNode walks the element's child nodes and
 * parses the first child whose local name equals names[0] into a FlagSetting. getCertificate
 * returns that FlagSetting, or null if no child matched. The names array and ROOT_TAG (names[1])
 * are set once by the static block at class load, before any method can use them.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;

public class CertificateSettings {
	public static final String ROOT_TAG;
	FlagSetting certificate = null;
	
	public FlagSetting getCertificate() {
		return certificate;
	}
	
	public static CertificateSettings fromNode(Node node) throws XmlEngineException {
		CertificateSettings certificateSettings = new CertificateSettings();
		NodeList subnodes = node.getChildNodes();
		int[] flags = Settings.getFlags();
		for (int i = 0; i < subnodes.getLength(); ++i) {
			String localName = null;
			// Children whose local name is null, such as text nodes, are skipped only when
			// Settings.getFlags() returns null.
			if (flags == null) localName = subnodes.item(i).getLocalName();
			if (localName == null && flags == null) continue;
			localName = subnodes.item(i).getLocalName();
			if (localName.equals(names[0])) {
				certificateSettings.certificate = FlagSetting.parse(subnodes.item(i));
				// only the first matching element is read
				break;
			}
		}
		
		return certificateSettings;
	}

	private static final String[] names;

	static {
		// decode the packed tag names
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 20;
		int pos = -1;
		while (true) {
			pos++;
			// Each segment is cut out at pos and each character is XORed with 11 ^ mask, the mask
			// cycling through seven values by character index. The first segment is 20 characters
			// long, and the character just after each segment gives the length of the next one.
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 39;
				}
				chars[j] = (char) (chars[j] ^ (11 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packedLength)
				break;
			segmentLength = packed.charAt(pos);
		}
		names = decoded;
		ROOT_TAG = names[1];
	}

}
