/*
 * Models a named group element that holds an ordered list of Item children, converting between a
 * DOM node and indented XML bytes. A static block first rebuilds the element and attribute names
 * into NAMES, which both parse and serialize use. parse reads the name and each matching child
 * into Items; serialize writes the opening tag, the name, each item's bytes and the closing tag,
 * in that order.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends NodeBase {
	public final static String ELEMENT_END;
	/**
	 * Holds Items in document order; serialize casts every entry to Item, so anything else stored
	 * through setItems fails there.
	 */
	private ArrayList items = new ArrayList();
	private String name = null;
	private static final String[] NAMES;

	static {
		// Decodes the string table.
		String[] names = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 27;
		int pos = -1;
		int key = 40;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] charArray = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 31;
					break;
				}
				// Each char is XORed with key ^ mask, the mask cycling through seven values by
				// position; for example at j = 8 the mask is 84, so with key 40 the char is XORed
				// with 124.
				charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				j++;
			} while (j < charArray.length);
			names[count++] = new String(charArray).intern();
			if ((pos += partLength) < length) {
				// The char just after a segment gives the next segment's length, and the pos++ at
				// the loop top steps past it.
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = data.length();
			partLength = 2;
			pos = -1;
			key = 100;
			lastBlock = true;
		}
		NAMES = names;
		ELEMENT_END = NAMES[4];
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] serialize(String indent, String tab, String lineSeparator) {
		NodeBase[] registryElement = RegistryElement.getRegistry();
		XmlWriter sb = new XmlWriter(tab, lineSeparator);
		sb.writeIndented(indent + NAMES[2]);
		if (registryElement != null) {
			if (name != null)
				sb.writeAttribute(NAMES[3], name);
			sb.writeBlankLine(valid);
			if (registryElement == null)
				return sb.getOutput();
		}
		if (items.size() > 0)
			for (int i = 0; i < items.size(); i++)
				sb.writeRawBytes(((Item) items.get(i)).serialize(indent, String.valueOf(tab), lineSeparator));
		sb.writeOpenTag(indent + NAMES[4]);
		return sb.getOutput();
	}

	public static Group parse(Node node, int index) throws XmlEngineException {
		Group instance = new Group();
		NodeBase[] registry = RegistryElement.getRegistry();
		instance.setNode(node);
		instance.setIndex(index);
		NamedNodeMap nodeMap = node.getAttributes();
		Node nameNode = nodeMap.getNamedItem(NAMES[1]);
		Node parent = nameNode;
		if (registry != null) {
			if (nameNode != null)
				instance.setName(nodeMap.getNamedItem(NAMES[3]).getNodeValue());
			parent = node;
		}
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; registry == null || i < nodeList.getLength(); i++) {
			String string = nodeList.item(i).getLocalName();
			if (string == null && registry != null)
				continue;
			// Only children whose local name equals NAMES[0] become Items, each given the group's
			// own index; other elements are ignored.
			if (string.equals(NAMES[0])) {
				Item item = Item.parse(nodeList.item(i), index);
				instance.items.add(item);
			}
		}
		return instance;
	}
}
