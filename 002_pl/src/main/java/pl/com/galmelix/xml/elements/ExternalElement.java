package pl.com.galmelix.xml.elements;

import pl.com.galmelix.trust.KeyHeader;
import pl.com.galmelix.trust.Entry;
import pl.com.galmelix.trust.KeyTail;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element holding objects of the trust package.
 * <p>
 * The held objects are not written by {@link #encode(String, String)};
 * only the element's own tags are.
 */
public class ExternalElement extends XmlElement {

	private KeyHeader headItem;
	
	private Entry bodyItem;
	
	private KeyTail tailItem;
	
	/**
	 * Default element name.
	 */
	public static final String DEFAULT_NAME;
	
	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		unpack("", '\u0016', 53, strings, 0);
		STRINGS = strings;
		DEFAULT_NAME = STRINGS[0];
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
				mask = 78;
				break;
			case 1:
				mask = 104;
				break;
			case 2:
				mask = 36;
				break;
			case 3:
				mask = 99;
				break;
			case 4:
				mask = 113;
				break;
			case 5:
				mask = 54;
				break;
			default:
				mask = 63;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Returns the private field.
	 * @return the headItem
	 */
	public KeyHeader getHeadItem() {
		return headItem;
	}

	/**
	 * Sets the private field.
	 * <b>Note</b>: the object keeps a link to the parameter.
	 * @param headItem the headItem to set
	 */
	public void setHeadItem(KeyHeader headItem) {
		this.headItem = headItem;
	}

	/**
	 * Returns the private field.
	 * @return the bodyItem
	 */
	public Entry getBodyItem() {
		return bodyItem;
	}

	/**
	 * Sets the private field.
	 * <b>Note</b>: the object keeps a link to the parameter.
	 * @param bodyItem the bodyItem to set
	 */
	public void setBodyItem(Entry bodyItem) {
		this.bodyItem = bodyItem;
	}

	/**
	 * Returns the private field.
	 * @return the tailItem
	 */
	public KeyTail getTailItem() {
		return tailItem;
	}

	/**
	 * Sets the private field.
	 * <b>Note</b>: the object keeps a link to the parameter.
	 * @param tailItem the tailItem to set
	 */
	public void setTailItem(KeyTail tailItem) {
		this.tailItem = tailItem;
	}

	/**
	 * Encodes the element into bytes.
	 *
	 * @return bytes of the element XML.
	 */
	
	public byte[] encode(String prefix, String namespace) {
		XmlWriter xmlwriter = null;
		xmlwriter = new XmlWriter(prefix, namespace);
		xmlwriter.writePrefixed(STRINGS[1], dirty);

		xmlwriter.writeOpenTag(STRINGS[0]);

		return xmlwriter.getOutput();
	}
}
