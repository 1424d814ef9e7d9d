/*
 * Item is one XML element with an optional attribute value and a text value. parse builds an Item
 * from a DOM node, taking the attribute and the value of the first child node. serialize writes
 * the element back through an XmlWriter. Both use names that the static initializer places in
 * TAG_NAMES, and Flags.flagOne and Flags.flagTwo decide which steps run.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends AbstractXmlNode {
	public static final String ELEMENT_NAME;
	private String attrValue;
	private String text;
	private static final String[] TAG_NAMES;

	public String getText() {
		return this.text;
	}
	public void setText(final String text) {
		this.text = text;
	}
	/**
	 * The node needs a non-null local name, or an XmlException is thrown with TAG_NAMES[3] as its
	 * message; when Flags.flagTwo() is true the new Item is returned with both fields still null.
	 */
	public static Item parse(Node node) throws Exception {
		final boolean flagTwo = Flags.flagTwo();
		final String name = node.getLocalName();
		if ((null != name)) {
			final Item res = new Item();
			Node item = node.getAttributes().getNamedItem(TAG_NAMES[4]);
			try {
				if (flagTwo) {
					return res;
				}
				if ((null != item)) {
					res.attrValue = item.getNodeValue();
				}
			} catch (final Exception anonCatch) {
				// toException returns its argument, so the caught exception is rethrown unchanged.
				throw toException(anonCatch);
			}
			// The node must have a first child, because its node value becomes the text with no
			// null check.
			item = node.getChildNodes().item(0);
			res.text = item.getNodeValue();
			return res;
		} else {
			throw new XmlException(TAG_NAMES[3]);
		}
	}
	static private Exception toException(final Exception e) {
		return e;
	}

	/**
	 * When Flags.flagOne() is false only the TAG_NAMES[2] part is written, with no attribute, text
	 * or TAG_NAMES[0] tag.
	 */
	public byte[] serialize(final String encoding, final String tab) {
		final boolean flagOne = Flags.flagOne();
		final XmlWriter writer = new XmlWriter(encoding, tab);
		writer.writeIndented(TAG_NAMES[2]);
		if (flagOne) {
			if (null != this.attrValue) {
				writer.writeAttribute(TAG_NAMES[1], this.attrValue);
			}
			writer.writeBlankLine(dirty);
			writer.writeEscaped(this.text);
			writer.writeOpenTag(TAG_NAMES[0]);
		}
		return writer.getOutput();
	}
	// Decodes the tag and attribute names used by this class.
	static {
		final String[] names = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char blockLength = 11;
		int pos = -1;
		int mask = 21;
		boolean secondPart = false;
		while (true) {
			// pos starts at -1, so the first increment lands on index 0 and each later one skips
			// the length char read at the end of the previous block.
			pos++;
			final char[] chars = encoded.substring(pos, pos + blockLength).toCharArray();
			int ix = 0;
			do {
				final int salt;
				switch (ix % 7) {
				case 0:
					salt = 37;
					break;
				case 1:
					salt = 84;
					break;
				case 2:
					salt = 39;
					break;
				case 3:
					salt = 98;
					break;
				case 4:
					salt = 53;
					break;
				case 5:
					salt = 117;
					break;
				default:
					salt = 3;
					break;
				}
				// The key is mask XOR a salt picked by ix mod 7; for example ix 8 gives 8 mod 7 =
				// 1, salt 84, and key 21 ^ 84 = 65.
				chars[ix] ^= (char) (mask ^ salt);
				ix++;
			} while (ix < chars.length);
			names[count++] = new String(chars).intern();
			pos += blockLength;
			if (pos < encodedLength) {
				// The char right after each block gives the length of the next block.
				blockLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first string is used up, decoding moves to a second string with start
			// length 28 and mask 59, and the loop ends when that one is used up too.
			encoded = "";
			encodedLength = encoded.length();
			blockLength = 28;
			pos = -1;
			mask = 59;
			secondPart = true;
		}
		TAG_NAMES = names;
		ELEMENT_NAME = TAG_NAMES[0];
	}
}
