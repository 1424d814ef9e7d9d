/*
 * Wraps a CryptoSettings2 digest in an XML element. fromNode walks an element's children and
 * builds the digest from each child whose local name equals names[1]. encode writes names[2], then
 * the bytes from digest.encrypt(outFileName), then names[0], all through an XmlWriter. ROOT_TAG
 * and the three names come from a static block that runs once at class load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class SignedSettings {
	public static final String ROOT_TAG; 
	private CryptoSettings2 digest = null;

	public CryptoSettings2 getDigest() {
		return digest;
	}
	
	public void setDigest(CryptoSettings2 digest) {
		this.digest = digest;
	}
	
	public byte[] encode(String outFileName) throws Exception {
		XmlWriter xmlWriter = new XmlWriter("", outFileName);
		xmlWriter.writePrefixed(names[2], true);
		
		// digest must be set, by setDigest or fromNode, before encode is called. Its bytes go in
		// through writeRawBytes rather than writeEscaped.
		xmlWriter.writeRawBytes(this.digest.encrypt(outFileName));

		xmlWriter.writeOpenTag(names[0]);

		return xmlWriter.getOutput();
	}
	
	public static SignedSettings fromNode(Node node) throws XmlEngineException {
		int[] flags = Settings.getFlags();

		SignedSettings result = new SignedSettings();
		NodeList signatureChild = node.getChildNodes();
		for (int i = 0; i < signatureChild.getLength(); ++i) {
			String localName = null;
			// Null local names are skipped only when Settings.getFlags() returns null.
			if (flags == null) localName = signatureChild.item(i).getLocalName();
			if (localName == null && flags == null) continue;
			localName = signatureChild.item(i).getLocalName();
			// Each matching child replaces the digest, so the last match wins. With no match the
			// digest stays null.
			if (localName.equals(names[1])) { 
				result.setDigest(CryptoSettings2.fromXml(signatureChild.item(i)));
			}
		}
		return result;
	}

	private static final String[] names;

	static {
		// decode the packed tag names
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 7;
		int pos = -1;
		// The first segment is 7 characters, and each next length is read from the character after
		// the previous segment. Every character is XORed with 2 ^ mask, the mask cycling through
		// seven values by index.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 75;
				}
				chars[j] = (char) (chars[j] ^ (2 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packedLength)
				break;
			segmentLength = packed.charAt(pos);
		}
		names = decoded;
		// ROOT_TAG is names[0], the same name encode passes to writeOpenTag after the digest
		// bytes.
		ROOT_TAG = names[0];
	}

}
