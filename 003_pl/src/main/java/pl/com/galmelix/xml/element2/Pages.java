/*
 * Models a list element whose children are ElementParser pages, with items inherited from
 * ElementList. The static initializer fills tagNames when the class loads, and entryTag exposes
 * slot 2. serialize writes the opening name from slot 0, each page's bytes from toBytes, then the
 * closing name from slot 2. parse collects ElementParser.fromNode results for children named by
 * slot 1. Both read Guard.getState() first and stop early when it returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Pages extends ElementList<ElementParser> {
	public static final String entryTag;
	private static final String tagNames[];
	
	static {
		// Decodes the tag names from two length-prefixed, XOR-masked blocks
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\024';
		int pos = -1;
		int key = 12;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 35;
					break;
				}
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
			partLength = '\024';
			pos = -1;
			key = 113;
			lastBlock = true;
		}
		tagNames = decoded;
		entryTag = tagNames[2];
	}

	public Pages() {
		super(new ElementParser());
	}

	/**
	 * toArray fills this exactly sized array, so the result length equals the item count, and an
	 * empty list gives an empty array.
	 */
	public ElementParser[] getPagesArray() {
		ElementParser page[] = new ElementParser[items.size()];
		return items.toArray(page);
	}

	public byte[] serialize(String prefix, String nameSpace, String encoding) {
		XmlWriter writer = new XmlWriter(nameSpace, encoding);
		int[] state = Guard.getState();
		writer.writePrefixed(prefix + tagNames[0], valid);
		for (int i = 0; i < items.size(); i++) {
			// Pages receive the prefix and encoding but not nameSpace, unlike the children in
			// Group and Sections.
			writer.writeRawBytes(items.get(i).toBytes(prefix, encoding));
			if (state == null)
				return writer.getOutput();
		}

		writer.writeOpenTag(prefix + tagNames[2]);
		return writer.getOutput();
	}

	public static Pages parse(Node node, int tier) throws XmlException {
		int[] state = Guard.getState();
		Pages pages = new Pages();
		pages.setNode(node);
		pages.setIndex(tier);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (state == null)
				break;
			String localName = list.item(i).getLocalName();
			if (localName == null)
				continue;
			// Children whose local name differs from slot 1 are ignored without error.
			if (localName.equals(tagNames[1])) {
				ElementParser ep = ElementParser.fromNode(list.item(i));
				pages.items.add(ep);
			}
		}

		// Throws with the slot-3 message only when the node has no child nodes; passThrough
		// returns the same exception unchanged.
		try {
			if (list.getLength() == 0)
				throw new XmlException(tagNames[3]);
		} catch (XmlException e2) {
			throw passThrough(e2);
		}
		return pages;
	}

	private static XmlException passThrough(XmlException ex) {
		return ex;
	}
}
