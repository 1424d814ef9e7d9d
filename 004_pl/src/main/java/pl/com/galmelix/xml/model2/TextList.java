/*
 * Parses an XML element into a list of strings, one per child element with the expected local
 * name, taking the value of each one's first child node. The element and item names come from the
 * names table built in the static block, and label exposes one of them.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class TextList extends NodeHolder {
	public static final String label;
	
	private ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		return items;
	}

	/**
	 * Stores the argument as given, so passing null makes getItems return null.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}
	
	private static final String[] names;
	
	static {
		// the names are kept masked in two packed strings of length-prefixed chunks
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '.';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 65);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '\u0011';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 94);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		names = decoded;
		label = names[2];
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 101;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
		
	public static TextList parse(Node e) throws Exception {
		int[] flag = Guard.getFlags();
		if (!e.getLocalName().equals(names[3]))
			throw new XmlException(names[0]);
		TextList tl = new TextList();
		ArrayList<String> items = new ArrayList<String>();
		
		NodeList children = e.getChildNodes();
		// Nodes with a null local name, such as text between elements, and elements with other
		// names are skipped; items keep document order and duplicates are all kept.
		for (int i = 0; i < children.getLength(); i++) {
			if (flag == null)
				return tl;
			if (children.item(i).getLocalName() == null)
				continue;
			if (!children.item(i).getLocalName().equals(names[1]))
				continue;

			// item(0) is the first child node, so for an item holding text the stored value is
			// that text; later child nodes of the same item are ignored.
			String value = children.item(i).getChildNodes().item(0).getNodeValue();
			items.add(value);
			if (flag == null)
				break;
		}
		tl.setItems(items);
		return tl;
	}
}
