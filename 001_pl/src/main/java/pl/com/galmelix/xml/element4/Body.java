/*
 * Builds a Body from a DOM element by scanning its child nodes. Children whose local name equals
 * strings[4] become UriReference objects gathered into one list, while names equal to strings[5]
 * and strings[2] set a single Category and a single Entry. Serialization is passed to the
 * inherited encode with the tag from strings[1]. The static block must fill the string table
 * first, because ENCODED_TYPE and every tag comparison read from it.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class Body extends CompositeElement {

	private static final String[] strings;
	// decodes the length-prefixed string table, chunk by chunk
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int size = 47;
		int key = 45;
		int start = -1;
		boolean lastBlock = false;
		while (true) {
			start++;
			char[] chars = packed.substring(start, start + size).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with the block key and with a mask that repeats every seven
				// positions, so positions 0, 7 and 14 share the same mask.
				chars[k] = (char) (chars[k] ^ ((char) key) ^ (char) (k % 7 == 0 ? 71 : k % 7 == 1 ? 5 : k % 7 == 2 ? 48 : k % 7 == 3 ? 105 : k % 7 == 4 ? 115 : k % 7 == 5 ? 78 : 96));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			start += size;
			if (start < length) {
				// The char right after a chunk holds the next chunk's length, and the start++ at
				// the top of the loop then skips over it.
				size = packed.charAt(start);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the remaining entries come from a second block with its own key
			packed = "";
			length = packed.length();
			size = 12;
			key = 33;
			start = -1;
			lastBlock = true;
		}
		strings = decoded;
	}

	public static final String ENCODED_TYPE = strings[3];

	public byte[] toBytes(String indent, String encoding, String lineEnd) {
		return encode(indent, strings[1], encoding, lineEnd);
	}

	public static Body parse(Node node, int index) throws XmlEngineException {
		Body result = new Body();
		result.setNode(node);
		result.setIndex(index);
		NodeList nodeList = node.getChildNodes();
		ArrayList<NodeBase> children = null;
		for (int k = 0; k < nodeList.getLength(); k++) {
			String tag = nodeList.item(k).getLocalName();
			// Nodes with no local name, such as text nodes, are skipped before any comparison.
			if (tag == null) {
				continue;
			}
			if (tag.equals(strings[4])) {
				UriReference child = UriReference.parse(nodeList.item(k), index);
				// The list is created on first use, so setChildren is only called when at least
				// one matching child exists.
				if (children == null) {
					children = new ArrayList<>();
				}
				children.add(child);
			} else if (nodeList.item(k).getLocalName().equals(strings[5])) {
				Category category = Category.parse(nodeList.item(k), index);
				result.setCategory(category);
			} else if (nodeList.item(k).getLocalName().equals(strings[2])) {
				Entry entry = Entry.parse(nodeList.item(k), index);
				result.setEntry(entry);
			}
		}
		if (children != null) {
			result.setChildren(children);
		}
		// The check runs after the loop and counts every child node, whitespace text included, so
		// it throws only for an element with no children at all.
		if (nodeList.getLength() == 0) {
			throw new XmlEngineException(strings[0]);
		}
		return result;
	}
}
