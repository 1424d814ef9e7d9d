/*
 * Has the same parse and serialize flow as its sibling container parser, but uses its own string
 * table and different index positions for the item, header, trailer, serialization tag and error
 * message. Children are matched by local name and handed to the LinkElement, Block or Attribute
 * parser with the same index.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * ListParser
 */
public class ListParser extends ContainerElement {
	/**
	 * Index map: 0 is the serialization tag, 1 backs value, 2 the header tag, 3 the trailer tag, 4
	 * the error message and 5 the item tag.
	 */
	private static final String[] tagNames;
	public static final String value;
	static {
		// decodes the string table; it is packed in two parts, each with its own XOR key
		String[] clinit = new String[6];
		int index = 0;
		String derivedString = "";
		int bytesLen = derivedString.length();
		int idx = -1;
		int ch = 18;

		int off = 7;
		boolean lastPart = false;
		while (true) {
			idx++;
			String segment = derivedString.substring(idx, idx + ch);
			char[] data = segment.toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles with period 7; combined with off = 7, position 0 of the first
				// part is XORed with 7 ^ 121 = 126.
				switch (i % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 28;
						break;
					default:
						mask = 80;
						break;
				}
				data[i] ^= off ^ mask;
				i++;
			} while (i < data.length);
			clinit[index++] = new String(data).intern();
			idx += ch;
			if (idx < bytesLen) {
				ch = derivedString.charAt(idx);
				continue;
			}
			// There are at most two parts: the first exhaustion switches to the second key and
			// length, and the second one ends the loop.
			if (lastPart) {
				break;
			}
			derivedString = "";
			bytesLen = derivedString.length();
			ch = 47;
			idx = -1;
			off = 85;
			lastPart = true;
		}
		tagNames = clinit;
		value = ListParser.tagNames[1];
	}

	public byte[] encodeBytes(String cntId, String delimeter, String zeroEncoding) {
		// Passes the three caller arguments to the inherited serialize unchanged and adds table
		// entry 0 as the tag.
		byte[] ret = serialize(cntId, tagNames[0], delimeter, zeroEncoding);
		return ret;
	}

	public static ListParser parse(Node node, int index) throws XmlException {
		ListParser ret = new ListParser();
		int idx;
		ArrayList<LinkElement> items = null;
		String tagName;
		String prefix = BaseElement.getPrefix();
		ret.setNode(node);
		ret.setIndex(index);
		NodeList children = node.getChildNodes();

		for (idx = 0; idx < children.getLength(); idx++) {
			// a non-null prefix stops the scan before any child is read
			if (prefix != null) {
				break;
			}
			// Children with no local name, such as text nodes, are skipped.
			if (children.item(idx).getLocalName() != null) {
				tagName = children.item(idx).getLocalName();
				if (tagName.equals(tagNames[5])) {
					LinkElement listItem = LinkElement.parse(children.item(idx), index);
					if (items == null) {
						items = new ArrayList<LinkElement>();
					}
					items.add(listItem);
				} else if (children.item(idx).getLocalName().equals(tagNames[2])) {
					Block newBlock = Block.parse(children.item(idx), index);
					ret.setHeader(newBlock);
				} else if (children.item(idx).getLocalName().equals(tagNames[3])) {
					Attribute newAttribute = Attribute.parse(children.item(idx), index);
					ret.setTrailer(newAttribute);
				}
			}
		}
		if (items != null) {
			ret.setItems(items);
		}

		if (children.getLength() == 0) {
			// This is raised only when the node has no child nodes at all, after any matching
			// children have already been scanned.
			throw new XmlException(tagNames[4]);
		}
		return ret;
	}

}
