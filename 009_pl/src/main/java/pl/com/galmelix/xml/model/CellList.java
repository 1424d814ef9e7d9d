/*
 * Builds a CellList from a DOM element by collecting one Cell for each direct child element whose
 * local name equals STRINGS[2], and rejects a node without a local name by throwing XmlException.
 * The static initializer fills STRINGS with decode and takes NAME from its first entry.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class CellList extends AbstractXmlNode {
	public static final String NAME;

	ArrayList<Cell> items;

	public ArrayList<Cell> getItems() {
		return items;
	}
	public void setItems(ArrayList<Cell> items) {
		this.items = items;
	}

	/**
	 * The list is filled in document order and stays empty if no child matches.
	 */
	public static CellList parse(Node node) throws Exception {
		if (node.getLocalName() != null) {
			CellList section = new CellList();
			ArrayList<Cell> items = new ArrayList<Cell>();
			NodeList nodes = node.getChildNodes();
			for (int j = 0; j < nodes.getLength(); ++j) {

				// Text and comment children have a null local name, so this check must come before
				// equals to avoid a NullPointerException.
				if (nodes.item(j).getLocalName() != null) {
					if (nodes.item(j).getLocalName().equals(STRINGS[2])) {
						items.add(Cell.parse(nodes.item(j)));
					}
				}
			}
			section.setItems(items);
			return section;
		}
		else {
			throw new XmlException(STRINGS[1]);
		}

	}

	private static final String[] STRINGS;

	static {
		String[] strings = new String[3];
		decode("", '\t', 113, strings, 0);
		STRINGS = strings;
		NAME = STRINGS[0];
	}

	// Unpacks length-prefixed, XOR-masked string constants into out, starting at count.
	private static int decode(String packed, int length, int key, String[] out, int count) {
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask(index);
				index++;
			} while (index < chars.length);
			out[count++] = new String(chars).intern();
			// After this step, offset points at the next entry's length char, which the loop's
			// offset++ then skips.
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
		}
	}

	/**
	 * The mask repeats every seven positions, so index 8 uses 8 % 7 = 1 and gets 125.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 39;
		case 1:
			return 125;
		case 2:
			return 106;
		case 3:
			return 96;
		case 4:
			return 95;
		case 5:
			return 64;
		default:
			return 56;
		}
	}
}
