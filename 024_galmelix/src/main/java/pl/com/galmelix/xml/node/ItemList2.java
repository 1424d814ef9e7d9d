/*
 * Holds a list of Item children under one element. parse fills it from a DOM node, and toBytes
 * writes it back through an XmlWriter, with Item doing the work for each child. Both methods read
 * the static tagNames table, which the static initializer fills once when the class loads, and
 * rootTag exposes slot 0 of that table.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList2 extends ElementList<Item> {

	public static final String rootTag;
	private static final String[] tagNames;

	// Tag names are stored encoded in two blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		int count = decodeBlock("", '\t', 29, decoded, 0);
		decodeBlock("", '&', 37, decoded, count);
		tagNames = decoded;
		rootTag = tagNames[0];
	}

	/**
	 * Each char of a chunk is XORed with key ^ mask(j), where j is its position inside the chunk.
	 * The first chunk is firstLength chars long, and one char before each later chunk gives that
	 * chunk's length. The return value is the next free slot in out, which the second call uses as
	 * its starting count.
	 */
	private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
		int pos = 0;
		int chunkLength = firstLength;
		while (true) {
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= block.length()) {
				return count;
			}
			chunkLength = block.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 28;
		case 1:
			return 10;
		case 2:
			return 28;
		case 3:
			return 102;
		case 4:
			return 53;
		case 5:
			return 124;
		default:
			return 18;
		}
	}

	public ItemList2() {
		super(new Item());
	}

	public byte[] toBytes(String prefix, String namespace, String version) {
		XmlWriter writer = new XmlWriter(namespace, version);
		writer.writePrefixed(prefix + tagNames[1], valid);
		for (int i = 0; i < this.items.size(); i++) {
			writer.writeRawBytes(this.items.get(i).toBytes(prefix, String.valueOf(namespace) + "", version));
		}
		writer.writeOpenTag(String.valueOf(prefix) + tagNames[0]);
		return writer.getOutput();
	}

	public static ItemList2 parse(Node node, int startLine) throws XmlException {
		ItemList2 item = new ItemList2();
		item.setNode(node);
		item.setIndex(startLine);

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Item child;
			if (nodeList.item(i).getLocalName() != null && nodeList.item(i).getLocalName().equals(tagNames[3])) {
				child = Item.parse(nodeList.item(i), startLine);
				item.items.add(child);
			}
		}

		// Only a node with no children at all is rejected. Children with other names, text nodes
		// included, are skipped, so the result may hold no items.
		if (nodeList.getLength() == 0) {
			throw new XmlException(tagNames[2]);
		}
		return item;
	}
}
