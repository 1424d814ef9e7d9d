/*
 * Holds the text of a verification time element. encodeXML hands tags[0] to TransformBase.build.
 * decode checks the element's local name against tags[2] and then reads the text of its first
 * child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class VerificationTime extends TransformBase {
	public static final String rootElementName;

	public VerificationTime() {
		super();
	}

	public VerificationTime(String value) {
		super();
		this.value = value;
	}

	public byte[] encodeXML(String nsPrefix, String nsUri) {
		return super.build(tags[0], nsPrefix, nsUri);
	}

	public static VerificationTime decode(Node node) throws Exception {
		boolean bypassed = DataObject.isDisabled();
		// A local name other than tags[2] raises a plain Exception whose message is tags[1].
		if (!node.getLocalName().equals(tags[2]))
			throw new Exception(tags[1]);
		VerificationTime verificationTime = new VerificationTime();
		verificationTime.setNode(node);
		// Only the first child is read. If there is no child, or DataObject is disabled, the value
		// becomes "" instead of staying null.
		node = node.getChildNodes().item(0);
		if (!bypassed && node != null)
			verificationTime.setValue(XmlSerializer.passThrough(node.getNodeValue()));
		else
			verificationTime.setValue("");
		return verificationTime;
	}

	private static final String[] tags = new String[3];
	// Unpacks the element names from the length-prefixed data block.
	static {
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 16;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 81;
				}
				// Unlike VerificationResult, this class uses one fixed key, 17, and only one data
				// block.
				chars[index] = (char) (chars[index] ^ (17 ^ mask));
				index++;
			} while (index < chars.length);
			tags[count++] = new String(chars).intern();
			// Stops once pos reaches the end of the data. Otherwise the character at pos gives the
			// length of the next part.
			if ((pos += partLength) >= dataLength)
				break;
			partLength = data.charAt(pos);
		}
		
		rootElementName = tags[0];
	}
	private static Exception rethrow(Exception t) {
		return t;
	}
}
