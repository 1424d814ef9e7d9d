/*
 * Maps an XML element holding one ResponseParser detail and an ordered list of Signature items
 * between a DOM node and bytes. parse walks the node's children, routing each by local name to
 * Signature.decode or ResponseParser.parseNode. serialize writes the same content back: a prefixed
 * start, the detail's bytes, each item's bytes, then the tag name. Both methods check
 * AbstractMessage.getKeyTable(). When it returns non-null, parse reads no children and serialize
 * stops after the first item. Element and error names come from STRINGS, which the static
 * initializer fills before any method runs.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Signature;

public class ItemGroup extends XmlElement {
	
	private static final long serialVersionUID = -3621910850605219451L;
	
	public static final String tagName;

	/**
	 * Index 0 is the tag name, 1 the message for a childless node, 2 and 3 the child names matched
	 * in parse, and 4 the name passed to writePrefixed.
	 */
	private static final String[] STRINGS;

	// decodes the string constants of this class from two encoded blocks
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int partLength = 17;
		int pos = -1;
		int key = 104;
		boolean lastBlock = false;
		while (true) {
			// Each char is XORed with key XOR a mask chosen by its position modulo 7. The char
			// right after a segment gives the next segment's length.
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 42;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Once the first block is used up, the loop switches to a second block with its own
			// length and key, and lastBlock ends the loop after that block.
			encoded = "";
			length = encoded.length();
			partLength = 9;
			pos = -1;
			key = 43;
			lastBlock = true;
		}
		STRINGS = decoded;
		tagName = STRINGS[0];
	}

	public ArrayList getItems() {
		return items;
	}

	/**
	 * serialize calls encode on this without a null check, so parse or setDetail must set it
	 * first.
	 */
	private ResponseParser detail = null;
	
	public ResponseParser getDetail() {
		return detail;
	}

	public void setDetail(ResponseParser detail) {
		this.detail = detail;
	}

	private ArrayList items = new ArrayList();

	/**
	 * The array passed in has exactly the list's size, so toArray fills and returns it. Any
	 * element that is not a Signature raises ArrayStoreException.
	 */
	public Signature[] getItemArray() {
		Signature[] itemItems = new Signature[items.size()];
		itemItems = (Signature[]) items.toArray(itemItems);
		return itemItems;	
	}

	public void addItem(Signature item) {
		items.add(item);
	}

	/**
	 * Output order is prefixed start, detail, items in list order, then the closing write with
	 * tagName.
	 */
	public byte[] serialize(String version, String encoding) {
	    XmlWriter xw = new XmlWriter(version, encoding);

	    xw.writePrefixed(STRINGS[4], dirty);

	    xw.writeRawBytes(detail.encode(version + "", encoding));
					
		Signature[] itemItems = this.getItemArray();
		int[] keyTable = AbstractMessage.getKeyTable();
		for (int i = 0; i < itemItems.length; i++) {
		    xw.writeRawBytes(itemItems[i].encodeXML(version + "", encoding));
		    // with a key table present only the first item is written, without the end tag
		    if (keyTable != null)
		        return xw.getOutput();
		}

		xw.writeOpenTag(STRINGS[0]);

		return xw.getOutput();
	}


	/**
	 * Children whose local name matches neither name are ignored. Signature children are kept in
	 * document order.
	 */
	public static ItemGroup parse(Node xmlNode) throws XmlException {
	    ItemGroup itemGroup = new ItemGroup();

		itemGroup.setNode(xmlNode);
		int[] keyTable = AbstractMessage.getKeyTable();
		
		NodeList nodes = xmlNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// with a key table present the children are not parsed
			if (keyTable != null)
				break;
			// Text and comment nodes have a null local name, so whitespace between elements is
			// skipped here.
			String name = nodes.item(i).getLocalName();
			if (name != null) {
				if (name.equals(STRINGS[3])) {
					itemGroup.items.add(Signature.decode(nodes.item(i)));
				} else if (nodes.item(i).getLocalName().equals(STRINGS[2])) {
					// A second detail child replaces the first, so the last one wins.
					itemGroup.setDetail(ResponseParser.parseNode(nodes.item(i)));
				}
			}
		}

		// This check runs after the loop even when the key table skipped it, so a node with no
		// children fails either way.
		if (nodes.getLength() == 0) {
			throw new XmlException(STRINGS[1]);
		}
		
		return itemGroup;
	}
}
