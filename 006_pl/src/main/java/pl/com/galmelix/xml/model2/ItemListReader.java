/*
 * Reads a list of AttributedText children from a DOM element and writes it back as bytes. parse
 * collects, in document order, the element children whose local name equals strings[3], and stores
 * the list, empty if none match. A root with no local name raises an XmlException with strings[2].
 * serialize passes strings[1] and the inherited valid value to writePrefixed, then writes each
 * item's serialized bytes, then strings[0], the value also held by endMarker.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML node holding a list of {@link AttributedText} child nodes.
 */
public class ItemListReader extends XmlNodeBase {

	private ArrayList<AttributedText> items;
	
	public ArrayList<AttributedText> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<AttributedText> items) {
		this.items = items;
	}
	
	public static ItemListReader parse(Node root) throws Exception {
		if (root.getLocalName() == null) {
			throw new XmlException(strings[2]);
		}
		ItemListReader object = new ItemListReader();
		ArrayList<AttributedText> arrayItems = new ArrayList<AttributedText>();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			String localName = childNodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			} else if (localName.equals(strings[3])) {
				Node currentNode = childNodes.item(i);
				arrayItems.add(AttributedText.fromNode(currentNode));
			}
		}
		object.setItems(arrayItems);
		return object;
	}

	/**
	 * Requires items to be set; parse always sets it, at worst to an empty list, which yields only
	 * the opening and closing parts.
	 */
	public byte[] serialize(String encoding, String xmlVer) {

		XmlWriter xmlWriter = new XmlWriter(encoding, xmlVer);
		xmlWriter.writePrefixed(strings[1], valid);
		// Serialize each item:
		for (AttributedText item : items) {
			xmlWriter.writeRawBytes(item.serialize(encoding, xmlVer));
		}
		xmlWriter.writeOpenTag(strings[0]);
		return xmlWriter.getOutput();
	}

	/**
	 * Static strings of this XmlNode.
	 */
	public static final String endMarker;

	private static final String[] strings = new String[4];
	static {
		int stringNo = 0;
		String temp = "";
		int tempLength = temp.length();
		int partLength = 8;
		int mask = 85;
		boolean lastBlock = false;
		int sIndex = -1;
		while (true) {
			String part = temp.substring(++sIndex, sIndex + partLength);
			char[] chars = part.toCharArray();
			int j = 0;
			// the first character is always decoded, even for an empty part
			do {
				char ch = chars[j];
				// The key for each character is the block's mask XORed with one of seven constants
				// chosen by its position modulo 7, so positions 0 and 7 of a part share a key.
				switch (j % 7) {
					case 0:
						ch ^= (mask ^ 89);
						break;
					case 1:
						ch ^= (mask ^ 39);
						break;
					case 2:
						ch ^= (mask ^ 1);
						break;
					case 3:
						ch ^= (mask ^ 54);
						break;
					case 4:
						ch ^= (mask ^ 45);
						break;
					case 5:
						ch ^= (mask ^ 78);
						break;
					default:
						ch ^= (mask ^ 84);
						break;
				}
				chars[j] = ch;
				j++;
			} while (j < chars.length);
			strings[stringNo++] = new String(chars).intern();
			sIndex += partLength;
			if (sIndex < tempLength) {
				partLength = temp.charAt(sIndex);
				continue;
			}
			// Once the first block is used up, the loop restarts on the second block with length
			// 28 and mask 48; the end of the second block exits the loop.
			if (lastBlock) {
				break;
			}
			// continue with the second encoded block
			temp = "";
			tempLength = temp.length();
			partLength = 28;
			mask = 48;
			sIndex = -1;
			lastBlock = true;
		}
		endMarker = strings[0];
	};
}
