/*
 * Reads and writes one XML element with an optional name attribute and a single Block2 child.
 * parse takes the first child element with the expected name and passes it to Block2.parse.
 * toBytes writes the element around the block's own bytes. As in the sibling element classes, a
 * non-null Part.getFlags() cuts both methods down: toBytes then writes only the start tag. Tag
 * names come from tagNames, filled once in the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section3 extends XmlNodeBase {

	/**
	 * Holds tagNames[0], the name toBytes writes after the block.
	 */
	public static final String footerTag;

	private String name = null;
	private Block2 block = null;

	public Block2 getBlock() {
		return block;
	}
	public void setBlock(Block2 newBlock) {
		block = newBlock;
	}

	public String getName() {
		return(name);
	}
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * With flags null, block must be set before this call, because block.toBytes is called on that
	 * path without a null check.
	 */
	public byte[] toBytes(String header, String XMLCODE, String version) {
		XmlWriter writer = new XmlWriter(XMLCODE, version);
		final int[] flags = Part.getFlags();

		writer.writeIndented(header + tagNames[2]);
		if (flags == null) {
			if (name != null) {
				writer.writeAttribute(tagNames[1], name);
			}
			writer.writeBlankLine(valid);
			writer.writeRawBytes(block.toBytes(header, XMLCODE + "", version));
			writer.writeOpenTag(header + tagNames[0]);
		}
		return writer.getOutput();
	}

	public static Section3 parse(Node parent, int index) throws XmlException {
		Section3 result = new Section3();
		final int[] flags = Part.getFlags();
		result.setNode(parent);
		result.setIndex(index);

		//start: 	read attributes
		NamedNodeMap attrMap = parent.getAttributes();
		// The presence of this attribute decides whether a name is read, but the value itself is
		// taken from tagNames[1] below.
		Node namedItem = attrMap.getNamedItem(tagNames[3]);
		// when flags are set the children are read from the attribute node
		Node source = namedItem;
		if (flags == null) {
			if (namedItem != null) {
				result.setName(attrMap.getNamedItem(tagNames[1]).getNodeValue());
			}
			source = parent;
		}
		NodeList childNodes = source.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			String nodeName = childNodes.item(i).getLocalName();
			if (flags == null && nodeName == null)
				continue;
			// The first child named tagNames[4] ends the loop in both modes, so unlike Caption the
			// first match wins.
			if (nodeName.equals(tagNames[4])) {
				Node newNode = childNodes.item(i);
				Block2 newBlock = Block2.parse(newNode, index);
				result.setBlock(newBlock);
				if (flags == null)
					break;
			}
			if (flags != null)
				break;
		}
		return result;
	}

	private static final String tagNames[];

	static {
		String[] names = new String[5];
		// decode returns the next free slot, so the second call fills the names after the first
		// call's entries.
		int count = decode("", 24, 108, names, 0);
		decode("", 2, 106, names, count);
		tagNames = names;
		footerTag = tagNames[0];
	}

	// decodes a table of length-prefixed tag names
	private static int decode(String encoded, int firstLength, int key, String[] names, int count) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int tagPos = 0;
			do {
				int mask;
				switch (tagPos % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 94;
					break;
				}
				chars[tagPos] = (char) (chars[tagPos] ^ (key ^ mask));
				tagPos++;
			} while (tagPos < chars.length);
			names[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}

}
