/*
 * Reads a list of Item2 elements from a DOM node and writes it back as XML bytes. fromNode
 * gathers, in document order, the children whose local name equals the first decoded name into a
 * new list. toBytes writes an indented line with the inherited valid value, then each item's
 * bytes, then the start of a tag named elementName. The name table comes from the static
 * initializer, which also sets elementName.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlNodeBase {
	static private final String[] names;

	static {
		// decodes the element names used by this class
		String[] names2 = new String[4];
		int nameIndex = 0;
		String temp = "";
		int l = temp.length();
		int ofs = -1;
		int step = 20;
		int key = 30;
		boolean secondPart = false;
		// Decodes the names as in the other element classes: each segment's characters are XORed
		// with the key and a constant picked by position modulo 7, and after the first source is
		// used up the loop runs once more with a new step and key.
		while (true) {
			ofs++;
			char[] chars = temp.substring(ofs, ofs + step).toCharArray();
			int n = chars.length;
			int index = 0;
			do {
				char c = chars[index];
				switch (index % 7) {
					case 0:
						c ^= key ^ 14;
						break;
					case 1:
						c ^= key ^ 7;
						break;
					case 2:
						c ^= key ^ 57;
						break;
					case 3:
						c ^= key ^ 34;
						break;
					case 4:
						c ^= key ^ 12;
						break;
					case 5:
						c ^= key ^ 25;
						break;
					default:
						c ^= key ^ 85;
						break;
				}
				chars[index] = c;
				index++;
			} while (index < n);

			String clearTxt = new String(chars).intern();
			names2[nameIndex++] = clearTxt;
			ofs += step;
			if (ofs < l) {
				step = temp.charAt(ofs);
				continue;
			}
			if (secondPart) {
				break;
			}
			temp = "";
			l = temp.length();
			ofs = -1;
			step = 28;
			key = 113;
			secondPart = true;
		}
		names = names2;
		elementName = names[3];
	}

	static public final String elementName;

	private ArrayList<Item2> items;

	public ArrayList<Item2> getItems() {
		return items;
	}
	public void setItems(ArrayList<Item2> items) {
		this.items = items;
	}

	public static ItemList fromNode(Node currentNode) throws Exception {

		// Any node with a local name is accepted; a node with a null local name, such as a text
		// node, raises XmlException.
		if (currentNode.getLocalName() !=null) {

			ItemList newObj = new ItemList();
			var items = new ArrayList<Item2>();

			NodeList childNodes = currentNode.getChildNodes();
			int m = 0;
			while (m < childNodes.getLength()) {
				String itemName = childNodes.item(m).getLocalName();
				if(itemName != null && itemName.equals(names[0])) {
					Node entryNode = childNodes.item(m);

					items.add(Item2.fromNode(entryNode));
				}
				m++;
			}

			newObj.setItems(items);
			return newObj;
		} else {
			throw new XmlException(names[2]);
		}
	}

	@Override 
	public byte[] toBytes(String lineBreak, String indent) {
		XmlWriter resultBuilder = new XmlWriter(lineBreak, indent);
		resultBuilder.writeIndentedLine(names[1], valid);
		
		// Unlike EntryList2.toBytes, this method accepts a null items list and simply writes no
		// items.
		if (items != null) {
			for (var item : items) {
				resultBuilder.writeRawBytes(item.toBytes(lineBreak, indent));
			}
		}
		resultBuilder.writeTagStart(elementName);

		return resultBuilder.toByteArray();
	}
}
