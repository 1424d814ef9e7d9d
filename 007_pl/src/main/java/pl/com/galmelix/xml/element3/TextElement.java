package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TextElement extends XmlNodeBase {

	public static final String TEXT_NAME;

	private String text;

	private static final String[] NAMES;

	public String getText() {
		return text;
	}

	public void setText(String value) {
		text = value;
	}

	public static TextElement parseText(Node node) throws Exception {
		final String[] sw = ColorEntry.getGuard();
		if (node.getLocalName() != null) {
			TextElement textElement = new TextElement();
			Node textAttr = node.getAttributes().getNamedItem(NAMES[0]);
			try {
				if (sw != null && textAttr == null) {
					return textElement;
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			textElement.setText(textAttr.getNodeValue());
			return textElement;
		} else {
			throw new XmlException(NAMES[2]);
		}
	}

	private static Exception unwrap(Exception exception) {
		return exception;
	}

	static {
		String[] names = new String[5];
		int i = 0;
		String encoded = "";
		int limit = encoded.length();
		int length = '\u0003';
		int key = 61;
		boolean lastPart = false;
		// the string table is stored xor-encoded in two parts of length-prefixed chunks
		for (int position = -1;;) {
			position++;
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 30;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[i++] = new String(chars).intern();
			position += length;
			if (position < limit) {
				length = encoded.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				encoded = "";
				limit = encoded.length();
				length = '\t';
				key = 13;
				position = -1;
				lastPart = true;
			}
		}
		NAMES = names;
		TEXT_NAME = NAMES[3];
	}

	public byte[] toBytes(String name, String charsetName) {
		final XmlWriter xml = new XmlWriter(name, charsetName);
		final String[] sw = ColorEntry.getGuard();

		xml.writeIndented(NAMES[1]);
		if (sw != null) {
			if (text != null) {
				xml.writeAttribute(NAMES[4], text);
			}
			xml.writeBlankLine(valid);
			xml.writeOpenTag(TEXT_NAME);
		}
		return xml.getOutput();
	}

}
