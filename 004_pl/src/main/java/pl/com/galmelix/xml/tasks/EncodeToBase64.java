/*
 * Reads one XML element into a value holder whose text is stored through the TransformBase
 * setters, with a boolean flag recording whether that text matches a table entry ignoring case.
 * encodeXML writes it back through TransformBase.build. The static block fills the string table
 * once, before any decode or encode call, and the element name used for matching comes from that
 * table.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class EncodeToBase64 extends TransformBase {
	public static final String elementName;
	/**
	 * Stays false unless decode reads text while DataObject reports enabled.
	 */
	private boolean truthFlag = false;
	private static final String[] strings;

	// Decodes the class's string table from its packed form.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 14;
		int pos = -1;
		int key = 56;
		boolean lastPart = false;
		while (true) {
			pos++;
			// Each entry is a run of chunkLength chars starting just after the previous length
			// char, which the pre-increment of pos skips.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 88;
					break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles every seven chars, so
				// index 8 reuses the index 1 mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second part has its own packed string and key.
			packed = "";
			packedLength = "".length();
			chunkLength = 5;
			pos = -1;
			key = 99;
			lastPart = true;
		}
		strings = decoded;
		elementName = strings[1];
	}

	public EncodeToBase64() {
	}

	public boolean isTrue() {
		return this.truthFlag;
	}

	public byte[] encodeXML(String newline, String elementName) {
		return super.build(strings[0], newline, elementName);
	}

	public static EncodeToBase64 decode(Node node) throws XmlException {
		boolean enabled = DataObject.isEnabled();
		if (node.getLocalName().equals(elementName)) {
			EncodeToBase64 encodeToBase64 = new EncodeToBase64();
			encodeToBase64.setNode(node);
			Node child = node.getChildNodes().item(0);
			// When disabled, the text is read but then dropped: the flag is forced false and the
			// table default is stored instead.
			if (!enabled || child != null) {
				String value = XmlSerializer.passThrough(child.getNodeValue());
				if (enabled) {
					encodeToBase64.setValue(value);
					encodeToBase64.truthFlag = value.equalsIgnoreCase(strings[2]);
					return encodeToBase64;
				}
				encodeToBase64.truthFlag = false;
			}
			encodeToBase64.setValue(strings[3]);
			return encodeToBase64;
		}
		// Any other local name is rejected with an exception rather than returning null.
		throw new XmlException(strings[4]);
	}
}
