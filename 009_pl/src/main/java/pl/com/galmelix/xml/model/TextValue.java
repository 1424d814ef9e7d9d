/*
 * Wraps the text content of one XML element. The static block decodes a small name table. parse
 * checks the element's local name against that table and, if it matches, takes the first child
 * node's value as the text. A mismatch raises an XmlException.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class TextValue extends AbstractXmlNode {
	public static final String TAG_NAME;
	/**
	 * Defaults to empty, so a fresh instance returns an empty string rather than null.
	 */
	private String text = "";
	private static final String[] TAG_NAMES;

	static {
		// decode the string table chunk by chunk
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			// a chunk of one character or less still decodes position 0
			boolean forceFirst = chars.length <= 1;
			while (forceFirst || index < chars.length) {
				forceFirst = false;
				int key;
				// The table has a single part with fixed seed 31, so the mask is 31 XOR key. For
				// example, position 0 uses 31 ^ 74 = 85.
				switch (index % 7) {
					case 0:
						key = 74;
						break;
					case 1:
						key = 8;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 117;
						break;
					case 4:
						key = 48;
						break;
					case 5:
						key = 101;
						break;
					default:
						key = 123;
						break;
				}
				chars[index] = (char) (chars[index] ^ (31 ^ key));
				index++;
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			break;
		}
		TAG_NAMES = decoded;
		TAG_NAME = TAG_NAMES[2];
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static TextValue parse(Node node) throws Exception {
		TextValue textValue = new TextValue();
		boolean flag = Flags.isSet();

		// The local name is read first, and with the flag set it is kept as the text unchanged.
		String text = node.getLocalName();
		if (!flag) {
			if (!text.equals(TAG_NAMES[0])) {
				throw new XmlException(TAG_NAMES[1]);
			}

			// The text comes from the first child node's value, which for an element holding plain
			// text is that text node's content.
			text = node.getChildNodes().item(0).getNodeValue();
		}

		textValue.setText(text);
		return textValue;
	}
}
