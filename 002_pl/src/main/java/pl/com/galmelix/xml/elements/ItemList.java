/*
 * Maps an XML element to an ordered list of ItemEntry children and back. parse collects every
 * child with the entry name through ItemEntry.parse. serialize writes a prefixed start, each
 * entry's own serialization and the tag name. AbstractMessage.getKeyTable() changes both paths:
 * when non-null, parsing skips the children and serialization stops after the first entry. Names
 * and error messages come from STRINGS, set by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlElement {

	public static final String tagName;

	/**
	 * Indices 0 and 2 are error messages, 1 the name passed to writePrefixed, 3 the tag name and 4
	 * the child entry name.
	 */
	private static final String[] STRINGS;
	
	// decodes the string constants of this class from two encoded blocks
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int partLength = 41;
		int pos = -1;
		int key = 28;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 54;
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
			encoded = "";
			length = encoded.length();
			partLength = 12;
			pos = -1;
			key = 96;
			lastBlock = true;
		}
		STRINGS = decoded;
		tagName = STRINGS[3];
	}

	protected ArrayList<ItemEntry> items = new ArrayList<ItemEntry>();

	public ArrayList<ItemEntry> getItems() {
		return items;
	}

	/**
	 * The caller's list becomes the live list, so later addItem calls and parse-side changes alter
	 * that same object.
	 */
	public void setItems(ArrayList<ItemEntry> items) {
		this.items = items;
	}
	
	public void addItem(ItemEntry item) {
		items.add(item);
	}

	/**
	 * With no items, only the prefixed start and the closing write appear. With a key table and
	 * several items, only items[0] is written.
	 */
	public byte[] serialize(String version, String encoding) {
	    XmlWriter xw = new XmlWriter(version, encoding);
					
	    int[] keyTable = AbstractMessage.getKeyTable();
	    xw.writePrefixed(STRINGS[1], prefix);
	    for (int i = 0; i < items.size(); i++) {
		    xw.writeRawBytes(items.get(i).serialize(version + "", encoding));
		    // with a key table present only the first item is written, without the end tag
		    if (keyTable != null)
		        return xw.getOutput();
	    }
	    
	    xw.writeOpenTag(STRINGS[3]);
	    return xw.getOutput();
	}


	/**
	 * Child nodes with a null local name, such as text, are skipped. Only entry-named elements are
	 * parsed, in document order.
	 */
	public static ItemList parse(Node xmlNode) throws XmlException {
	    ItemList itemList = new ItemList();
					
		int[] keyTable = AbstractMessage.getKeyTable();
		itemList.setNode(xmlNode);
		
		NodeList nodes = xmlNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// with a key table present the children are not parsed
			if (keyTable != null)
			    break;
			String nodeName = nodes.item(i).getLocalName();
			if (nodeName != null) {
				if (nodeName.equals(STRINGS[4])) {
					ItemEntry tmpItem = ItemEntry.parse(nodes.item(i));
					itemList.items.add(tmpItem);
				}
			}
		}
		// Order matters here. With no key table, a childless node fails on this check first, so
		// the STRINGS[0] message appears only when a key table is present and the node has no
		// children.
		if (keyTable == null && itemList.items.size() == 0) {
			throw new XmlException(STRINGS[2]);
		}
		if (nodes.getLength() == 0) {
			throw new XmlException(STRINGS[0]);
		}
		
		return itemList;
	}
}
