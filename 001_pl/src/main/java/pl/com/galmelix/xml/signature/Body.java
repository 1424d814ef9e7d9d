/*
 * Body models an element holding a list of Item children plus an optional Head and Footer, read
 * from a DOM node by parse and written back to bytes by render. parse walks the node's children
 * and hands each recognised element to Item.parse, Head.parse or Footer.parse; render writes the
 * prefixed element, then the raw bytes each child renders, then the element named by tagNames[2].
 * Every name it matches or writes comes from tagNames, which the static initializer fills before
 * any use, and TAG is taken from that same array.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Body extends NodeBase {

	public static final String TAG;

	/**
	 * Starts as an empty list so parse and addItem can append without a null check; setItems can
	 * replace it with null, which render tolerates.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	private Head head = null;
	private Footer footer = null;

	// Typed accessors
	public Footer getFooter() { return footer; }
	public void setFooter(Footer value) { footer = value; }
	public Head getHead() { return head; }
	public void setHead(Head value) { head = value; }
	public ArrayList<Item> getItems() { return items; }
	public void setItems(ArrayList<Item> value) { items = value; }
	public void addItem(Item item) { items.add(item); }

	/**
	 * Children are rendered with the same indent and step and spliced in as raw bytes, and the
	 * Defaults prefix goes before both tag names. With two items and a head set, only the two
	 * items are written and the head is left out.
	 */
	public byte[] render(String indent, String indentStep) {
		XmlWriter xmlValue = new XmlWriter(indent, indentStep);		// XML stream writer
		xmlValue.writePrefixed(Defaults.getPrefix() + tagNames[0],
				valid);
		{
			// only one kind of child is written: items, else head, else footer
			if ((items != null) && (items.size() > 0)) {
				for (Item item : items)
					xmlValue.writeRawBytes(item.render(
							indent + "", indentStep));
			} else if (head != null) {
				xmlValue.writeRawBytes(head.render(indent + "", indentStep));
			} else if (footer != null) {
				xmlValue.writeRawBytes(footer.render(indent + "", indentStep));
			}
		}
		xmlValue.writeOpenTag(Defaults.getPrefix() + tagNames[2]);
		return xmlValue.getOutput();
	}

	/**
	 * Children whose local name is null, such as text and comment nodes, are skipped. Every
	 * matching Item is appended in document order, while a repeated head or footer child replaces
	 * the earlier one, so the last wins.
	 */
	public static Body parse(Node node) throws XmlEngineException {
		Body value = new Body();
		value.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName()
						.equals(tagNames[3])) {
					Item childItem = Item.parse(nl.item(i));
					value.getItems().add(childItem);
				}
				if (nl.item(i).getLocalName()
						.equals(tagNames[5])) {
					value.setHead(Head.parse(nl.item(i)));
				}
				if (nl.item(i).getLocalName()
						.equals(tagNames[1])) {
					value.setFooter(Footer.parse(nl.item(i)));
				}
			}
		}
		// This runs after the loop and looks only at the raw child count, so a node holding just
		// whitespace text passes it; only a node with no children at all throws, using tagNames[4]
		// as the message.
		if (nl.getLength() == 0) {
			throw new XmlEngineException(tagNames[4]);
		}
		return value;
	}
	private static final String[] tagNames;
	static {
		// tag names are stored encoded in two blocks of length-prefixed chunks;
		// each chunk is XOR-ed with the block key and a 7-step table
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk's length and the block key are set here; every later chunk's length is
		// read from the character just before that chunk.
		int chunkLength = 8;
		int key = 38;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			// pos steps past the length character, or from -1 to 0 at the start of a block, before
			// the chunk is cut out.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 32;
					break;
				}
				// Each character is XOR-ed with the block key combined with the table entry for
				// its position modulo 7, so the table restarts at each chunk.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// decoded has a fixed size, so the two blocks together must yield exactly as many
			// chunks as the array holds.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			// After the first block is used up, the second block is read once with its own chunk
			// length and key; lastBlock then ends the loop.
			data = "";
			dataLength = data.length();
			chunkLength = 37;
			key = 21;
			pos = -1;
			lastBlock = true;
		}
		tagNames = decoded;
		TAG = tagNames[2];
	}

}
