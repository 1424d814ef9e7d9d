package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ItemList extends XmlNodeBase {
	public static final String label;
	private ArrayList<PairContainer> items = new ArrayList<PairContainer>();
	private static final String[] names;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int pos = -1;
		int key = 100;
		boolean lastBlock = false;
		// length-prefixed, XOR-masked chunks in two packed blocks, each with its own key
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask = index % 7;
				if (mask == 0) {
					mask = 45;
				} else if (mask == 1) {
					mask = 70;
				} else if (mask == 2) {
					mask = 127;
				} else if (mask == 3) {
					mask = 75;
				} else if (mask == 4) {
					mask = 70;
				} else if (mask == 5) {
					mask = 92;
				} else {
					mask = 113;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000b';
			pos = -1;
			key = 14;
			lastBlock = true;
		}
		names = decoded;
		label = names[0];
	}


	public ArrayList<PairContainer> getItems() {
		return items;
	}

	public void setItems(ArrayList<PairContainer> items) {
		this.items = items;
	}

	public static ItemList parse(Node map) throws Exception {
		String marker = AttrEntry.getMarker();
		ItemList list = new ItemList();
		ArrayList<PairContainer> items = new ArrayList<PairContainer>();
		if (marker != null && !map.getLocalName().equals(names[2])) {
			throw new XmlException(names[3]);
		}
		NodeList entries = map.getChildNodes();
		for (int i = 0; i < entries.getLength(); i++) {
			Node node = entries.item(i);
			// without a marker nothing is read
			if (marker == null) return list;
			if ((node.getLocalName() != null) && (node.getLocalName().equals(names[1]))) {
				items.add(PairContainer.parse(node));
			}
		}
		list.setItems(items);
		return list;
	}
}
