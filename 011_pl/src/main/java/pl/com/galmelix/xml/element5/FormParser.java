/*
 * Builds a container element from a DOM node, sorting its child elements by local name into
 * LinkElement items, one Block header and one Attribute trailer. It also serializes the element
 * under a tag name; every tag name and the error message come from a string table filled once in
 * the static initializer.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * FormParser
 */
public class FormParser extends ContainerElement {
	/**
	 * Indices used here: 0 is the error message, 1 the header tag, 2 is exposed as value, 3 the
	 * item tag, 4 the trailer tag and 5 the serialization tag.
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
		int ch = 59;

		int off = 115;
		boolean lastPart = false;
		while (true) {
			idx++;
			String segment = derivedString.substring(idx, idx + ch);
			char[] data = segment.toCharArray();
			int i = 0;
			do {
				int mask;
				// Each char is XORed with off ^ mask, where mask repeats every 7 positions; in the
				// first part position 0 uses 115 ^ 9 = 122, and position 7 uses 122 again.
				switch (i % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 50;
						break;
				}
				data[i] ^= off ^ mask;
				i++;
			} while (i < data.length);
			clinit[index++] = new String(data).intern();
			idx += ch;
			// The char right after a segment holds the next segment's length; the idx++ at the top
			// of the loop then steps past that char.
			if (idx < bytesLen) {
				ch = derivedString.charAt(idx);
				continue;
			}
			if (lastPart) {
				break;
			}
			derivedString = "";
			bytesLen = derivedString.length();
			ch = 12;
			idx = -1;
			off = 90;
			lastPart = true;
		}
		tagNames = clinit;
		value = FormParser.tagNames[2];
	}

	public byte[] encodeBytes(String cntId, String delimeter, String zeroEncoding) {
		byte[] ret = serialize(cntId, tagNames[5], delimeter, zeroEncoding);
		return ret;
	}

	public static FormParser parse(Node node, int index) throws XmlException {
		FormParser ret = new FormParser();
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
			if (children.item(idx).getLocalName() != null) {
				tagName = children.item(idx).getLocalName();
				if (tagName.equals(tagNames[3])) {
					LinkElement listItem = LinkElement.parse(children.item(idx), index);
					// The list is created lazily, so setItems below runs only if at least one item
					// child was found.
					if (items == null) {
						items = new ArrayList<LinkElement>();
					}
					items.add(listItem);
				} else if (children.item(idx).getLocalName().equals(tagNames[1])) {
					Block newBlock = Block.parse(children.item(idx), index);
					// A later header or trailer child replaces an earlier one, since the setter
					// runs once per match.
					ret.setHeader(newBlock);
				} else if (children.item(idx).getLocalName().equals(tagNames[4])) {
					Attribute newAttribute = Attribute.parse(children.item(idx), index);
					ret.setTrailer(newAttribute);
				}
			}
		}
		if (items != null) {
			ret.setItems(items);
		}

		// This check runs after the scan, so only a node with no child nodes at all fails; a node
		// holding just text passes and gets no items.
		if (children.getLength() == 0) {
			throw new XmlException(tagNames[0]);
		}
		return ret;
	}

}
