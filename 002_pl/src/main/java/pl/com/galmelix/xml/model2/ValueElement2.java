/*
 * Reads and writes one text-valued element with an optional attribute. parse takes the attribute
 * and the first child's value from a DOM node, and serialize writes them through XmlWriter under
 * the given prefix and local name, returning the bytes. Names and the error text come from the
 * strings table filled by the static initializer.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;

public class ValueElement2 extends XmlElement {

	public static final String elementName;

	private String text;

	private String attribute;

	private static final String[] strings;

	static {
		// The second decode call continues at the index the first returns; elementName takes slot
		// 4.
		String[] decoded = new String[5];
		int count = decodeStrings("", (char) 28, 8, decoded, 0);
		decodeStrings("", (char) 4, 55, decoded, count);
		strings = decoded;
		elementName = strings[4];
	}

	/**
	 * Decodes a sequence of length-prefixed, XOR-masked strings into
	 * {@code out}, starting at {@code index}, and returns the next free index.
	 */
	private static int decodeStrings(String data, char firstLength, int key, String[] out, int index) {
		int offset = -1;
		char length = firstLength;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 93;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 82;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			out[index++] = new String(chars).intern();
			offset += length;
			if (offset >= data.length()) {
				return index;
			}
			length = data.charAt(offset);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public static ValueElement2 parse(Node node) throws Exception {
		Node attributeNode;
		XmlElement[] arr = Attribute.getElements();

		// Nameless nodes such as text nodes are rejected with an XmlException.
		if (node.getLocalName() == null)
			throw new XmlException(strings[0]);

		ValueElement2 result = new ValueElement2();

		attributeNode = node.getAttributes().getNamedItem(strings[2]);

		try {
			// A null element table returns the result before attribute and text are read, leaving
			// both null.
			if (arr == null)
				return result;
			if (attributeNode != null)
				result.attribute = attributeNode.getNodeValue();
		} catch (Exception e) {
			throw wrapError(e);
		}

		// The element must have a child node: NodeList.item(0) returns null when there are none,
		// and calling getNodeValue on it then fails.
		result.text = node.getChildNodes().item(0)
				.getNodeValue();
		return result;
	}

	public byte[] serialize(String prefix, String localname) {
		XmlWriter xmlWriter = new XmlWriter(prefix, localname);
		XmlElement[] arr = Attribute.getElements();
		String[] strings = ValueElement2.strings;

		xmlWriter.writeIndented(strings[1]);

		// When the element table is null only the writeIndented output is returned.
		if (arr != null)
		{
			if (attribute != null)
				xmlWriter.writeAttribute(strings[3], attribute);
			xmlWriter.writeBlankLine(dirty);
			xmlWriter.writeEscaped(text);
			xmlWriter.writeOpenTag(ValueElement2.strings[4]);
		}
		return xmlWriter.getOutput();
	}

	private static Exception wrapError(Exception e) {
		return e;
	}

}
