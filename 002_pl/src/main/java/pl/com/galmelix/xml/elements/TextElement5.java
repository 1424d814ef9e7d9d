package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ValueElement;

/**
 * Element wrapping an optional value element.
 * <p>
 * When no value is set, only the element's own tags are written.
 */
public class TextElement5 extends XmlElement {

	
	public static final String NAME;
	
	private ValueElement valueItem;
	
	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		unpack("", '\u000b', 82, strings, 0);
		STRINGS = strings;
		NAME = STRINGS[0];
	}

	/**
	 * Splits a packed segment into length-prefixed parts and decodes each into the table.
	 *
	 * @return the next free index of the table.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int offset = 0;
		while (true) {
			target[count++] = decode(packed.substring(offset, offset + length), key);
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 40;
				break;
			case 1:
				mask = 15;
				break;
			case 2:
				mask = 100;
				break;
			case 3:
				mask = 99;
				break;
			case 4:
				mask = 86;
				break;
			case 5:
				mask = 39;
				break;
			default:
				mask = 32;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Returns the wrapped value element.
	 * @return the valueItem
	 */
	public ValueElement getValueItem() {
		return valueItem;
	}

	/**
	 * Default setter for private field.
	 * @param valueItem object written as content of the element
	 */
	public void setValueItem(ValueElement valueItem) {
		this.valueItem = valueItem;
	}

	/**
	 * Encodes XML element into bytes.
	 *
	 * @return bytes encoding XML custom element.
	 */
	public byte[] encode(String prefix, String namespace) {
		int[] keyTable = AbstractMessage.getKeyTable();
		XmlWriter xmlwriter = null;
		xmlwriter = new XmlWriter(prefix, namespace);
		xmlwriter.writePrefixed(STRINGS[1], dirty);

		if (keyTable == null) {
			if( valueItem != null )
				xmlwriter.writeRawBytes(valueItem.encode(prefix + "", namespace));

			xmlwriter.writeOpenTag(STRINGS[0]);
		}
		return xmlwriter.getOutput();
	}
}
