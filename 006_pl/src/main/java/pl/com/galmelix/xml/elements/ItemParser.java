/*
 * Builds a ContainerElement from a DOM node by sorting its element children into link, header and
 * trailer parts, and serializes it back under a fixed name. A static initializer fills
 * elementNames once at class load. tagName, encode and parse each index into that six-entry table,
 * so its order decides which child name maps to which part.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element5.Attribute;
import pl.com.galmelix.xml.element5.Block;
import pl.com.galmelix.xml.element5.ContainerElement;
import pl.com.galmelix.xml.element5.LinkElement;

public class ItemParser extends ContainerElement {

	public static final String tagName;

	private static final String[] elementNames;

	// Decodes the element names from two packed, length-prefixed strings
	static {
		String[] names = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 18;
		int position = -1;
		int key = 11;
		boolean lastPart = false;
		while (true) {
			// Steps over the length character that comes before each chunk; starting at -1 makes
			// the first chunk begin at 0.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 5;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 115;
						break;
				}
				// Each character is XORed with key ^ mask, and mask cycles through seven values by
				// index % 7; at index 8, 8 % 7 = 1 gives mask 3, and with key 11 that is 11 ^ 3 =
				// 8.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// When the first string runs out, the loop switches to the second string with its own
			// first length and key; lastPart ends the loop after that string.
			packed = "";
			packedLength = "".length();
			chunkLength = 12;
			position = -1;
			key = 99;
			lastPart = true;
		}
		elementNames = names;
		tagName = elementNames[0];
	}

	public byte[] encode(String namespaceURI, String name, String data) {
		return this.serialize(namespaceURI, ItemParser.elementNames[3], name, data);
	}

	public static ItemParser parse(Node aNode, int aServiceCode) throws XmlException {
		ItemParser result = new ItemParser();
		result.setNode(aNode);
		result.setIndex(aServiceCode);
		// The child loop runs only while flags is null.
		int[] flags = Part.getFlags();
		NodeList childNodes = aNode.getChildNodes();
		ArrayList uriElements = null;
		for (int index = 0; index < childNodes.getLength() && flags == null; index++) {
			String localName = childNodes.item(index).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(ItemParser.elementNames[4])) {
				// Link children are kept in document order, and the list is created on the first
				// match, so setItems is called only when there is at least one.
				LinkElement element = LinkElement.parse(childNodes.item(index), aServiceCode);
				if (uriElements == null) {
					uriElements = new ArrayList();
				}
				uriElements.add(element);
			} else if (childNodes.item(index).getLocalName().equals(ItemParser.elementNames[1])) {
				result.setHeader(Block.parse(childNodes.item(index), aServiceCode));
			} else if (childNodes.item(index).getLocalName().equals(ItemParser.elementNames[2])) {
				result.setTrailer(Attribute.parse(childNodes.item(index), aServiceCode));
			}
		}

		if (uriElements != null) {
			result.setItems(uriElements);
		}

		// This check comes after the loop, so a node with no children raises XmlException with the
		// sixth decoded name.
		if (childNodes.getLength() == 0) {
			throw new XmlException(ItemParser.elementNames[5]);
		}

		return result;
	}
}
