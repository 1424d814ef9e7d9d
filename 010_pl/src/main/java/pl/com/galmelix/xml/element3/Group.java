/*
 * Turns a DOM element into a Group and serializes it back. The same steps as its sibling type are
 * followed: it reads an optional attribute, then sends each known child element to the matching
 * parser. The names it compares against are XOR-unpacked into a table by the static initializer
 * before any method runs. Two different child names both go to setOptions, so whichever of them
 * appears later in document order is set last.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.model.Block;
import pl.com.galmelix.xml.model.CertDigest;

public class Group extends EntryWriter {

	public static final String tagName;

	private static final String[] names;

	static {
		String[] decoded = new String[9];
		// The second call resumes at the count the first call returned, so the two groups of
		// entries sit side by side in the array.
		int count = unpack("", 12, 43, decoded, 0);
		unpack("", 2, 119, decoded, count);
		names = decoded;
		tagName = names[6];
	}

	// Splits the packed text into length-prefixed segments and XOR-decodes each one into out.
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Each segment is cut at the current position; its length is the argument at first and
			// then the prefix character read below.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask cycles with period 7; for j = 10, 10 % 7 = 3 selects 18, so the XOR
				// value is key ^ 18.
				switch (j % 7) {
				case 0:
					mask = 92;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 31;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			// Each decoded segment fills the next slot, and count moves past it.
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	@Override
	public byte[] encode(String catalogPath, String docName, String encoding) {
		// Delegates to the inherited serialize, with one table entry as its second argument.
		return serialize(catalogPath, names[1], docName, encoding);
	}
	
	public static Group parse(final Node node, final int level) throws XmlException {
		Group info = new Group();
		info.setNode(node);
		// Unlike the sibling type, the level is stored through setLevel, not setIndex.
		info.setLevel(level);
		NamedNodeMap atts = node.getAttributes();
		Node attr = atts.getNamedItem(names[8]);
		if (attr != null) {
			info.setValue(atts.getNamedItem(names[7]).getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// getLocalName gives null for nodes such as text, so those are skipped below.
			final String name = children.item(i).getLocalName();
			if (name == null) {
				continue;
			}
			if (name.equals(names[4])) {
				info.setHrefWriter(Property.parse(children.item(i), level));
			} else if (name.equals(names[5])) {
				info.setOptions(CanonicalizationMethod.parse(children.item(i)));
			} else if (name.equals(names[0])) {
				info.setSectionWriter(Block.parse(children.item(i), level));
			} else if (name.equals(names[2])) {
				info.setOptions(CertDigest.parse(children.item(i), level));
			}
		}
		// Any child node, even whitespace text, passes this check; an element with no child nodes
		// throws.
		if (children.getLength() == 0) {
			throw new XmlException(names[3]);
		}
		return info;
	}

}
