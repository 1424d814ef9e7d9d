package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Label extends AbstractXmlNode {

	public static final String TAG_NAME;

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = decode("", '\u0003', 122, decoded, 0);
		decode("", '\u0003', 3, decoded, count);
		strings = decoded;
		TAG_NAME = strings[4];
	}

	private String text;

	public String getText() {
		return this.text;
	}

	public void setText(String v) {
		this.text = v;
	}

	public static Label parse(Node node) throws Exception {
		boolean disabled = Flags.isDisabled();
		String nodeName = node.getLocalName();
		if (nodeName != null) {
			Label result = new Label();
			NamedNodeMap attrs = node.getAttributes();
			Node attrNode = attrs.getNamedItem(strings[0]);
			if (attrNode == null && !disabled)
				return result;
			String text1 = attrNode.getNodeValue();
			result.setText(text1);
			return result;
		}
		throw new XmlException(strings[1]);
	}

	public byte[] serialize(String encoding, String eol) {
		XmlWriter writer = new XmlWriter(encoding, eol);
		boolean enabled = Flags.isEnabled();
		String name = strings[2];
		writer.writeIndented(name);
		if (enabled) {
			if (this.text != null)
				writer.writeAttribute(strings[3], text);
			writer.writeBlankLine(dirty);
			writer.writeOpenTag(strings[4]);
		}
		return writer.getOutput();
	}

	/**
	 * Decodes length-prefixed chunks of the packed string table; each chunk
	 * is XOR-ed with the mask and a seven-step key.
	 */
	private static int decode(String packed, char firstLength, int mask,
			String[] out, int count) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength)
					.toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (mask ^ keyAt(j)));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= length)
				return count;
			chunkLength = packed.charAt(pos);
		}
	}

	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 36;
		case 1:
			return 104;
		case 2:
			return 110;
		case 3:
			return 67;
		case 4:
			return 87;
		case 5:
			return 98;
		default:
			return 62;
		}
	}
}
