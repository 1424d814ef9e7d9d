/*
 * Groups URI entries under one XML element: parse walks a DOM node's children and routes them by
 * local name into either the inherited ElementList or the private items list, and serialize writes
 * an opening prefix, the bytes of each nested entry and a closing tag through an XmlWriter. Both
 * methods read a global switch from Command that changes how much of the children they handle.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement extends ElementList<BaseElement> {

	public static final String ELEMENT_NAME;

	public GroupElement() {
		super(new BaseElement());
	}

	/**
	 * Filled only through addItem; both getValues and getItems copy from this list rather than
	 * from entries added through the inherited add.
	 */
	private ArrayList<UriElement> items = new ArrayList<UriElement>();
	private static final String[] strings;

	static {
		// Decodes the string table.
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 13;
		int key = 124;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 124;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			data = "";
			dataLength = data.length();
			partLength = 9;
			pos = -1;
			key = 92;
		}
		strings = decoded;
		ELEMENT_NAME = strings[4];
	}

	public UriListElement[] getValues() {
		UriListElement[] list = new UriListElement[items.size()];
		return ((UriListElement[]) items.toArray(list));
	}

	public UriElement[] getItems() {
		UriElement[] list = new UriElement[items.size()];
		return ((UriElement[]) items.toArray(list));
	}

	public void addItem(UriElement item) {
		items.add(item);
	}

	public byte[] serialize(String tagName, String paramString) {
		boolean flip = Command.getFlip();
		XmlWriter wr = new XmlWriter(tagName, paramString);

		// The opening prefix is followed by LINE_END before any nested bytes.
		wr.writePrefixed(strings[0], LINE_END);

		UriListElement[] uriListElement = this.getValues();
		for (int i = 0; i < uriListElement.length; i++) {
			wr.writeRawBytes(uriListElement[i].serialize(tagName + "", paramString));
			// With the flip off, only the first value's bytes are written.
			if (!flip)
				break;
		}

		UriElement[] uriElement = this.getItems();
		for (int i = 0; i < uriElement.length; i++) {
			wr.writeRawBytes(uriElement[i].serialize(tagName + "", paramString));
			// With the flip off, this returns after the first item, so the closing tag is skipped;
			// it is only reached with no items at all.
			if (!flip)
				return wr.getOutput();
		}

		// Written last, after all values and items, when the flip is on.
		wr.writeOpenTag(strings[4]);

		return wr.getOutput();
	}

	public static GroupElement parse(Node node) throws XmlException {
		GroupElement group = new GroupElement();
		boolean flop = Command.getFlop();
		group.setNode(node);

		NodeList nodes = node.getChildNodes();

		// With the flop on, children are not read, so the group comes back with no entries.
		if (!flop) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String localName = nodes.item(i).getLocalName();
				// Text and comment nodes have no local name and are skipped here before any
				// comparison.
				if (localName == null)
					continue;

				// The two name checks are independent, so one child is tested against both
				// entries.
				if (localName.equals(strings[3])) {
					group.add(UriListElement.parse(nodes.item(i)));
				}

				if (nodes.item(i).getLocalName().equals(strings[1])) {
					group.addItem(UriElement.parse(nodes.item(i)));
				}
			}
		}

		// Checked after the loop, so a node with only whitespace text still passes since that text
		// counts as a child.
		if (nodes.getLength() == 0)
			throw new XmlException(strings[2]);

		return group;
	}
}
