/*
 * Models an XML group element that holds an optional label attribute and a list of Entry children,
 * and converts between a DOM node and serialized bytes. The static initializer fills tagNames once
 * when the class loads, and closeTag exposes slot 4. serialize and parse then index into that
 * array for element and attribute names. serialize writes the opening name, the label and each
 * entry's bytes, then the closing name, while parse gathers Entry.parse results for matching
 * children. Both read Guard.getState() first and cut their work short when it returns null.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends XmlNodeHolder {
	/**
	 * serialize casts every element to Entry, so any other object placed here through setItems
	 * makes it throw ClassCastException.
	 */
	protected ArrayList items;
	private String label;
	public static final String closeTag;
	private static final String tagNames[];
	
	static {
		// Decodes the tag names from two length-prefixed, XOR-masked blocks
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\033';
		int pos = -1;
		int key = 80;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Each part starts one char after the length char that precedes it; pos is then moved
			// past the part and read as the next length.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 23;
					break;
				}
				// The mask cycles through seven values by char index and is combined with the
				// block's key.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			partLength = '\031';
			pos = -1;
			key = 11;
			lastBlock = true;
		}
		tagNames = decoded;
		closeTag = tagNames[4];
	}

	public Group() {
		items = new ArrayList();
		label = null;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList newItems) {
		items = newItems;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
	}

	public byte[] serialize(String prefix, String nameSpace, String encoding) {
		XmlWriter writer = new XmlWriter(nameSpace, encoding);
		int[] state = Guard.getState();
		writer.writeIndented(prefix + tagNames[1]);
		// With a null state the label and blank line are skipped, and only the first entry is
		// written before returning without the closing name.
		if (state != null) {
			if (label != null)
				writer.writeAttribute(tagNames[2], label);
			writer.writeBlankLine(active);
		}
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				writer.writeRawBytes(((Entry) items.get(i)).serialize(nameSpace + "", encoding));
				if (state == null)
					return writer.getOutput();
			}

		}
		writer.writeOpenTag(prefix + tagNames[4]);
		return writer.getOutput();
	}

	public static Group parse(Node node, int tier) throws XmlException {
		Group group = new Group();
		group.setNode(node);
		group.setIndex(tier);
		NamedNodeMap map = node.getAttributes();
		int[] state = Guard.getState();
		Node n = map.getNamedItem(tagNames[5]);
		Node parent = n;
		if (state != null) {
			if (n != null)
				group.setLabel(map.getNamedItem(tagNames[2]).getNodeValue());
			parent = node;
		}
		// Only direct children are scanned; nodes without a local name, such as text nodes, are
		// skipped.
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (state == null)
				break;
			String localName = list.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(tagNames[0])) {
				Entry entry = Entry.parse(list.item(i));
				group.items.add(entry);
			}
		}

		// Only a node with no child nodes at all is rejected; unmatched children still count, so a
		// group holding only whitespace parses with an empty item list.
		try {
			if (list.getLength() == 0)
				throw new XmlException(tagNames[3]);
		} catch (XmlException e3) {
			throw passThrough(e3);
		}
		return group;
	}

	private static XmlException passThrough(XmlException ex) {
		return ex;
	}
}
