/*
 * Carries a certificate's subject, issuer and serial strings between XML and objects. fromNode
 * fills a fresh instance from an element's children, the KeyCertInfo constructor sets the fields
 * from the basic issuer, basic subject and serial, and encode writes them out through an
 * XmlWriter. Each instance keeps its own three tag names, which fromNode uses for matching and
 * encode for writing. The no-argument constructor keeps names[5], [6] and [1], while the
 * KeyCertInfo constructor switches to names[2], [7] and [0].
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class KeyCertSettings {
	public static final String ROOT_TAG;
	/**
	 * Field initializers run before any constructor body, so these defaults are set first and the
	 * KeyCertInfo constructor then overwrites them.
	 */
	private String subjectTagName = names[5];
	private String issuerTagName = names[6];
	private String serialTagName = names[1];
	private String subject = null;
	private String issuer = null;
	private String serial = null;
	
	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public byte[] encode(String certFileName) throws Exception {
		int[] flags = Settings.getFlags();
		XmlWriter xmlWriter = new XmlWriter("", certFileName);
		// The block opened with names[4] ends with the writeOpenTag(names[3]) call after the
		// fields. Each field is written with the same writePrefixed, writeEscaped, writeOpenTag
		// sequence and the instance's tag name.
		xmlWriter.writePrefixed(names[4], true);
		// without flags only the subject block is written, guarded by the issuer
		String value = issuer;
		// When Settings.getFlags() returns null, issuer and serial are each written if non-null,
		// and the subject block depends on subject itself. Otherwise value still holds issuer, so
		// only the subject block is written, and only when issuer is non-null.
		if (flags == null) {
			if (issuer != null) {
				xmlWriter.writePrefixed(issuerTagName, false); // issuer
				xmlWriter.writeEscaped(issuer);
				xmlWriter.writeOpenTag(issuerTagName);
			}
			if (serial != null) {
				xmlWriter.writePrefixed(serialTagName, false); // serial
				xmlWriter.writeEscaped(serial);
				xmlWriter.writeOpenTag(serialTagName);
			}
			value = subject;
		}
		if (value != null) {
			xmlWriter.writePrefixed(subjectTagName, false); // subject
			xmlWriter.writeEscaped(subject);
			xmlWriter.writeOpenTag(subjectTagName);
		}
		xmlWriter.writeOpenTag(names[3]);

		return xmlWriter.getOutput();
	}
	
	public KeyCertSettings() {
		
	}
	
	public KeyCertSettings(KeyCertInfo keyCertInfo) {
		subjectTagName = names[2];
		issuerTagName = names[7];
		serialTagName = names[0];
		this.setIssuer(keyCertInfo.getBasicIssuer());
		this.setSubject(keyCertInfo.getBasicSubject());
		this.setSerial(keyCertInfo.getSerial());
	}

	/**
	 * Children are matched against the default tag names of a fresh instance, so only names[5],
	 * [1] and [6] are recognised. A repeated element overwrites the earlier value, and a missing
	 * one leaves its field null. Each matched element needs a first child node, whose value goes
	 * through XmlSerializer.passThrough.
	 */
	public static KeyCertSettings fromNode(Node keynode) throws XmlEngineException {
		KeyCertSettings keyCertSettings = new KeyCertSettings();
		int[] flags = Settings.getFlags();
		NodeList keySettings = keynode.getChildNodes();

		for (int keySetting = 0; keySetting < keySettings.getLength(); ++keySetting) {
			String localName = keySettings.item(keySetting).getLocalName();
			// Children with a null local name are skipped only when Settings.getFlags() returns
			// null.
			if (localName == null && flags == null)
				continue;
			if (keySettings.item(keySetting).getLocalName().equals(
					keyCertSettings.subjectTagName))
				keyCertSettings.setSubject(XmlSerializer.passThrough(keySettings.item(keySetting).getChildNodes().item(0
						).getNodeValue()));
			if (keySettings.item(keySetting).getLocalName().equals(
					keyCertSettings.serialTagName))
				keyCertSettings.setSerial(XmlSerializer.passThrough(keySettings.item(keySetting).getChildNodes().item(0
						).getNodeValue()));
			if (keySettings.item(keySetting).getLocalName().equals(
					keyCertSettings.issuerTagName)) {
				Node issuer = keySettings.item(keySetting).getChildNodes().
						item(0);
				keyCertSettings.setIssuer(XmlSerializer.passThrough(issuer.getNodeValue()));
			}
		}
		return keyCertSettings;
	}
	
	private static final String[] names;

	static {
		// decode the packed tag names
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 6;
		int pos = -1;
		int key = 64;
		boolean secondPart = false;
		// Two packed blocks are decoded into one array of eight names: the first with key 64, then
		// the second with key 26. Once pos runs past the second block, secondPart ends the loop.
		// In each block the first segment is 6 characters, and each later length is read from the
		// character after the previous segment.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 118;
				}
				// Each character is XORed with key ^ mask, the mask cycling through seven values
				// by character index.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			// the second packed block uses another key
			packed = "";
			packedLength = "".length();
			segmentLength = 6;
			pos = -1;
			key = 26;
			secondPart = true;
		}
		names = decoded;
		// ROOT_TAG is the same names[3] that encode passes to writeOpenTag last.
		ROOT_TAG = names[3];
	}

}
