/*
 * Reads a list of Request children from a DOM element and writes it back out as bytes. parse keeps
 * only element children whose local name equals strings[2], in document order, and stores the list
 * even when it is empty. serialize passes strings[3] and the inherited valid value to
 * writePrefixed, appends each item's own encoding unchanged, and finishes with strings[0], which
 * is also exposed as endMarker.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML node holding a list of {@link Request} child nodes.
 */
public class ItemList extends XmlNodeBase {

	private ArrayList<Request> items;
	
	public ArrayList<Request> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Request> items) {
		this.items = items;
	}
	
	public static ItemList parse(Node root) throws Exception {
		// Only a root with no local name is rejected; the root's name itself is not compared with
		// anything.
		if (root.getLocalName() == null) {
			throw new XmlException(strings[1]);
		}
		ItemList object = new ItemList();
		ArrayList<Request> arrayItems = new ArrayList<Request>();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			String localName = childNodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			} else if (localName.equals(strings[2])) {
				Node currentNode = childNodes.item(i);
				arrayItems.add(Request.fromNode(currentNode));
			}
		}
		object.setItems(arrayItems);
		return object;
	}

	public byte[] serialize(String encoding, String xmlVer) {
		XmlWriter xmlWriter = new XmlWriter(encoding, xmlVer);
		xmlWriter.writePrefixed(strings[3], valid);
		// items can be null when set directly through setItems; then only the opening and closing
		// parts are written.
		if (items != null) {
			for (Request item : items) {
				xmlWriter.writeRawBytes(item.encode(encoding, xmlVer));
			}
		}
		xmlWriter.writeOpenTag(strings[0]);
		return xmlWriter.getOutput();
	}

	/**
	 * Static strings of this XmlNode.
	 */
	public static final String endMarker;

	private static final String[] strings = new String[4];
	static {
		int stringNo = 0;
		String temp = "";
		int tempLength = temp.length();
		int partLength = 14;
		int mask = 32;
		boolean lastBlock = false;
		int sIndex = -1;
		while (true) {
			// Parts are read back to back, each followed by one character whose code gives the
			// next part's length; the first block starts with length 14 and mask 32, the second
			// with length 20 and mask 56.
			String part = temp.substring(++sIndex, sIndex + partLength);
			char[] chars = part.toCharArray();
			int j = 0;
			// the first character is always decoded, even for an empty part
			do {
				char ch = chars[j];
				switch (j % 7) {
					case 0:
						ch ^= (mask ^ 30);
						break;
					case 1:
						ch ^= (mask ^ 90);
						break;
					case 2:
						ch ^= (mask ^ 41);
						break;
					case 3:
						ch ^= (mask ^ 14);
						break;
					case 4:
						ch ^= (mask ^ 83);
						break;
					case 5:
						ch ^= (mask ^ 2);
						break;
					default:
						ch ^= (mask ^ 20);
						break;
				}
				chars[j] = ch;
				j++;
			} while (j < chars.length);
			strings[stringNo++] = new String(chars).intern();
			sIndex += partLength;
			if (sIndex < tempLength) {
				partLength = temp.charAt(sIndex);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// continue with the second encoded block
			temp = "";
			tempLength = temp.length();
			partLength = 20;
			mask = 56;
			sIndex = -1;
			lastBlock = true;
		}
		endMarker = strings[0];
	};
}
