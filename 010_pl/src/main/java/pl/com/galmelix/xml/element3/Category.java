/*
 * Reads a DOM element into a Category, filling its fields from one attribute and from the child
 * elements it recognises, and writes it back out through the inherited serialize method. The
 * attribute and element names it matches, and its tag name, come from a table that the static
 * initializer fills once by XOR-unpacking text. parse hands each recognised child to another
 * type's parse method and keeps the result through a setter.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.elements.DigestValue;

public class Category extends EntryWriter {

	public static final String tagName;

	private static final String[] names;

	static {
		// Both unpack calls write into this one array; the second starts at the count returned by
		// the first, so its entries follow on without overwriting.
		String[] decoded = new String[9];
		int count = unpack("", 19, 77, decoded, 0);
		unpack("", 22, 88, decoded, count);
		names = decoded;
		// tagName is set only after names is assigned, because it is read from that table.
		tagName = names[4];
	}

	// Splits the packed text into length-prefixed segments and XOR-decodes each one into out.
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		// The first segment's length comes from the caller; after that, the character just after
		// each segment gives the next segment's length.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask repeats every 7 characters; for j = 9, 9 % 7 = 2 picks 58, so that
				// character is XORed with key ^ 58.
				switch (j % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 43;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			// Stops once pos reaches the end of the text and returns the next free slot for any
			// later call.
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	public byte[] encode(String catalogPath, String docName, String encoding) {
		// Passes one entry from the table as serialize's second argument, between the caller's
		// path and document name.
		return serialize(catalogPath, names[0], docName, encoding);
	}
	
	public static Category parse(final Node node, final int level) throws Exception {
		Category category = new Category();
		category.setNode(node);
		category.setIndex(level);
		final NamedNodeMap atts = node.getAttributes();
		// The presence of this attribute only decides whether the URL is set.
		final Node attr = atts.getNamedItem(names[3]);
		if (attr != null) {
			category.setUrl(atts.getNamedItem(names[5]).getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			// Child nodes with no local name, such as text nodes, match no branch and are skipped.
			if (name == null) {
				continue;
			}
			if (name.equals(names[2])) {
				category.setHrefWriter(Property.parse(children.item(i), level));
			} else if (name.equals(names[7])) {
				category.setOptions(CanonicalizationMethod.parse(children.item(i)));
			} else if (name.equals(names[6])) {
				category.setSectionWriter(Group.parse(children.item(i)));
			} else if (name.equals(names[8])) {
				category.setElement(DigestValue.parse(children.item(i)));
			}
		}
		// Checked after the loop, so it counts every child node, text included; only an element
		// with no child nodes at all is rejected.
		if (children.getLength() == 0) {
			throw new XmlException(names[1]);
		}
		return category;
	}

}
