/*
 * Models one text-bearing element with an optional attribute. fromNode reads the attribute and the
 * first child's value from a DOM node, and encode writes them back through an XmlWriter. Both use
 * a name table decoded once in the static initializer, which also supplies CONTENT_TYPE. A
 * separate class-wide strict flag is shared by every instance.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TextElement extends XmlBase {

	public static final String CONTENT_TYPE;

	private String text;

	private String attributeValue;

	private static final String[] NAMES;

	// Decodes the packed name table: two packed parts, each a run of length-prefixed chunks XOR-ed with a key and a 7-step mask
	static {
		// Holds 5 entries, so both packed parts together must yield at most 5 chunks.
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 4;
		int position = -1;
		int key = 83;
		boolean secondPart = false;
		while(true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0 :
					mask = 21;
					break;
				case 1 :
					mask = 114;
					break;
				case 2 :
					mask = 52;
					break;
				case 3 :
					mask = 32;
					break;
				case 4 :
					mask = 3;
					break;
				case 5 :
					mask = 41;
					break;
				default :
					mask = 40;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if(secondPart)
				break;
			packed = "";
			packedLength = "".length();
			// The second part restarts with a first chunk length of 11 and key 109.
			chunkLength = 11;
			position = -1;
			key = 109;
			secondPart = true;
		}
		NAMES = decoded;
		CONTENT_TYPE = NAMES[3];
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static TextElement fromNode(Node node) throws Exception {
		if(node.getLocalName() == null)
			throw new XmlException(NAMES[1]);

		TextElement te = new TextElement();
		// When the attribute is absent, attributeValue stays null and encode leaves it out.
		Node attr = node.getAttributes().getNamedItem(NAMES[4]);
		if(attr != null)
			te.attributeValue = attr.getNodeValue();
		// Assumes the node has at least one child; that child's value becomes the text.
		te.text = node.getChildNodes().item(0).getNodeValue();
		return te;
	}

	/**
	 * Writes in a fixed order: an indented table entry, the optional attribute, a blank line, the
	 * escaped text, then the CONTENT_TYPE tag. It returns the writer's bytes.
	 */
	public byte[] encode(String encoding, String namespace) {
		XmlWriter w = new XmlWriter(encoding, namespace);
		w.writeIndented(NAMES[2]);
		if(attributeValue != null)
			w.writeAttribute(NAMES[0], attributeValue);
		w.writeBlankLine(dirty);
		w.writeEscaped(text);
		w.writeOpenTag(CONTENT_TYPE);
		return w.getOutput();
	}

	// the strict switch of 005's copy of this class, which 005's text, comment and CDATA elements read
	private static boolean strict;

	/**
	 * The flag is static, so a change applies to all instances at once.
	 */
	public static void setStrict(boolean value) {
		strict = value;
	}

	public static boolean isStrict() {
		return strict;
	}

	/**
	 * Returns the inverse of the flag, true only while strict is off.
	 */
	public static boolean checkStrict() {
		return !isStrict();
	}

}
