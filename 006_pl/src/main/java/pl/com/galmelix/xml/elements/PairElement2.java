/*
 * Reads a DOM node into a HeaderBodyElement primary and a SecondaryPart secondary, and writes them
 * back as bytes through an XmlWriter. Both parse and serialize check Part.getFlags(): when it is
 * non-null, parse looks only at the first child and serialize skips the primary. Tag names come
 * from childTags, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PairElement2 extends XmlNodeBase {


	/**
	 * Taken from childTags[2], the same name serialize uses for its closing tag.
	 */
	public static final String pairTag;


	protected HeaderBodyElement primary = null;
	protected SecondaryPart secondary = null;


	public SecondaryPart getSecondary() {
		return secondary;
	}


	public void setSecondary(SecondaryPart secondary) {
		this.secondary = secondary;
	}


	public HeaderBodyElement getPrimary() {
		return primary;
	}


	public void setPrimary(HeaderBodyElement primary) {
		this.primary = primary;
	}


	public byte[] serialize(String name, String partSuffix, String encoding) {
		final XmlWriter writer = new XmlWriter(partSuffix, encoding);
		int[] flags = Part.getFlags();
		writer.writePrefixed(name + PairElement2.childTags[3], valid);
		// With flags set, only the secondary and the closing tag follow the prefixed opening.
		if (flags == null && primary != null)
			writer.writeRawBytes(primary.encode(name, partSuffix + "", encoding));
		if (secondary != null)
			writer.writeRawBytes(secondary.serialize(name, partSuffix + "", encoding));
		writer.writeOpenTag(name + childTags[2]);
		return writer.getOutput();
	}


	public static PairElement2 parse(Node node, int index) throws XmlException {
		int[] flags = Part.getFlags();
		String localName;
		PairElement2 element = new PairElement2();
		element.setNode(node);
		element.setIndex(index);
		var childNodes = node.getChildNodes();
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			localName = childNodes.item(i).getLocalName();
			// With flags set only the first child is examined.
			if (flags != null) {
				if (localName.equals(childTags[1]))
					element.setSecondary(SecondaryPart.parse(childNodes.item(i), index));
				break;
			}
			// Nodes without a local name, such as text nodes, are skipped here.
			if (localName != null) {
				localName = childNodes.item(i).getLocalName();
				if (localName.equals(childTags[1])) {
					element.setPrimary(HeaderBodyElement.parse(childNodes.item(i), index));
				}
				// Setters overwrite, so if several children match, the last one wins.
				if (childNodes.item(i).getLocalName().equals(childTags[0])) {
					element.setSecondary(SecondaryPart.parse(childNodes.item(i), index));
				}
			}
		}
		return element;
	}


	/**
	 * Holds the four tag names, filled by the static block below.
	 */
	private static final String[] childTags;

	// Decodes the string table when the class is loaded.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\f';
		int position = -1;
		int key = 99;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				// Each character is XORed with key ^ mask, and the mask repeats every seven
				// characters; for key 99 at charIndex 0 the XOR value is 99 ^ 125 = 30.
				switch (charIndex % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 123;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The character after each chunk gives the next chunk's length; the position++ at the
			// top of the loop steps past it.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// After the first segment, the loop runs once more over a second segment with key 38,
			// and then stops.
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\f';
			position = -1;
			key = 38;
			lastPart = true;
		}
		childTags = decoded;
		pairTag = childTags[2];
	}

}
