/*
 * Converts a DOM element into an object with text content plus an optional separate value, and
 * back. Unlike the other element classes here, it extends XmlElement and writes its own output
 * with an XmlWriter instead of using an envelope builder. The static initializer fills a
 * five-entry table that supplies the tag written by encode, the attribute names, the name parse
 * matches and the exception message. The branches in both encode and parse depend on the flag
 * returned by Strings.getFlag().
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.XmlElement;

public class ValueElement extends XmlElement {

	/**
	 * Held separately from the inherited text. In encode it becomes an attribute, while the text
	 * becomes the element's escaped content.
	 */
	private String value;

	private static final String[] strings;
	
	public static final String ELEMENT_NAME;
	
	
	public ValueElement() {
		super();
	}
	
	/**
	 * Puts the first argument into the inherited text and the decimal form of the number into
	 * value. For example, 42 gives the value "42".
	 */
	public ValueElement(String tagName, int i) {
		super.text = tagName;
		this.value = Integer.toString(i);
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String val) {
		this.value = val;
	}
	
	@Override
	public byte[] encode(String lineSeparator, String identChar) {
		final String flag = Strings.getFlag();
		final XmlWriter xmlWriter = new XmlWriter(lineSeparator, identChar);
		xmlWriter.writeIndented(ValueElement.strings[4]);
		String pending = this.value;
		if (flag == null) {
			if (this.value != null) {
				xmlWriter.writeAttribute(ValueElement.strings[0], this.value);
			}
			xmlWriter.writeBlankLine(super.dirty);
			pending = super.text;
		}
		if (pending != null) {
			xmlWriter.writeEscaped(super.text);
		}
		xmlWriter.writeOpenTag(ValueElement.strings[4]);
		return xmlWriter.getOutput();
	}

	/**
	 * The node must have the local name in table entry 3, or an XmlEngineException with entry 2 is
	 * thrown. When the flag is null, the attribute lookup may set value and the text comes from
	 * the element's own first child. Otherwise the text is set to the empty string.
	 */
	public static ValueElement parse(final Node node) throws XmlEngineException {
		final String flag = Strings.getFlag();
		if (node.getLocalName().equals(ValueElement.strings[3])) {
			ValueElement valueElement = new ValueElement();
			valueElement.setNode(node);
			final NamedNodeMap attributes = node.getAttributes();
			final Node namedItem = attributes.getNamedItem(ValueElement.strings[1]);
			Node source = namedItem;
			if (flag == null) {
				if (namedItem != null) {
					valueElement.setValue(attributes.getNamedItem(ValueElement.strings[0]).getNodeValue());
				}
				source = node;
			}
			final Node child = source.getChildNodes().item(0);
			if (flag == null && child != null) {
				valueElement.setText(XmlSerializer.passThrough(child.getNodeValue()));
				return valueElement;
			}
			valueElement.setText("");
			return valueElement;
		}
		throw new XmlEngineException(ValueElement.strings[2]);
	}
	
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 104;
			case 1:
				return 26;
			case 2:
				return 66;
			case 3:
				return 26;
			case 4:
				return 93;
			case 5:
				return 52;
			default:
				return 15;
		}
	}
	
	// Decodes one length-prefixed chunk of the packed string table.
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			// Each character is combined with the key chosen by the caller and the position's
			// mask. The two parts of the table use different keys.
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	static {
		// The first pass starts with a 4-character chunk under key 37. The second pass starts with
		// an 11-character chunk under key 74 and keeps filling the same table. Each later chunk's
		// length is read from the character before it.
		String[] table = new String[5];
		int count = 0;
		String packed = "";
		int chunkLength = 4;
		int key = 37;
		boolean secondPart = false;
		int position = -1;
		while (true) {
			position++;
			table[count++] = decode(packed.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			chunkLength = 11;
			key = 74;
			position = -1;
			secondPart = true;
		}
		strings = table;
		ELEMENT_NAME = strings[4];
	}
	
}
