package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Property extends XmlNodeBase {
	private String key = null;
	private String value = null;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] serialize(String prefix, String space, String prefix2) {
		int[] stamp = EntryWriter.getFlags();

		XmlWriter writer = new XmlWriter(space, prefix2);

		writer.writeIndented(prefix + strings[3]);

		// with the stamp set only the key is checked before writing the value
		String checked = key;
		if (stamp == null) {
			if (key != null) {
				writer.writeAttribute(strings[0], key);
			}
			checked = value;
		}

		if (checked != null) {
			writer.writeAttribute(strings[4], value);
		}

		writer.writeXmlDeclaration(true);

		return writer.getOutput();
	}

	public static Property parse(Node node, int ownDepth) throws XmlException {
		Property p = new Property();
		p.setNode(node);

		int[] stamp = EntryWriter.getFlags();

		p.setIndex(ownDepth);

		NamedNodeMap nodes = node.getAttributes();
		Node attr = nodes.getNamedItem(strings[2]);

		if (stamp == null) {
			if (attr != null) {
				p.setKey(nodes.getNamedItem(strings[2]).getNodeValue());
			}
			attr = nodes.getNamedItem(strings[1]);
		}

		if (attr != null) {
			p.setValue(nodes.getNamedItem(strings[1]).getNodeValue());
		}

		return p;
	}

	private static XmlException rethrow(XmlException exception) {
		return exception;
	}

	public static final String exportedText;

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[6];
		char partLength = '\u0003';
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int key = 53;
		int[] masks = { 101, 56, 112, 120, 123, 104, 81 };

		int position = -1;
		String part;

		while (true) {
			part = encoded.substring(++position, position + partLength);

			char[] chars = part.toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ masks[index % 7];
				index++;
			} while (index < chars.length);

			String text = new String(chars).intern();
			decoded[count++] = text;

			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
			} else {
				encoded = "";
				encodedLength = encoded.length();
				partLength = 14;
				position = -1;
				key = 43;
				break;
			}
		}

		for (;;) {
			part = encoded.substring(++position, position + partLength);

			char[] chars = part.toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ masks[index % 7];
				index++;
			} while (index < chars.length);

			String text = new String(chars).intern();
			decoded[count++] = text;

			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
			} else {
				break;
			}
		}

		strings = decoded;
		exportedText = strings[5];
	}
}
