/*
 * Models a list element whose children are Section3 sections, and mirrors the structure of Pages.
 * The static initializer fills tagNames when the class loads. sectionTag exposes slot 3, which
 * serialize also writes as the closing name after the opening name from slot 2. parse collects
 * children named by slot 0 and passes its own tier to each Section3.parse. Both methods read
 * Guard.getState() first and stop early when it returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Sections extends ElementList<Section3> {
	public static final String sectionTag;
	private static final String tagNames[];
	
	static {
		// Decodes the tag names from two length-prefixed, XOR-masked blocks
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\032';
		int pos = -1;
		int key = 67;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 54;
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
			partLength = '\034';
			pos = -1;
			key = 47;
			lastBlock = true;
		}
		tagNames = decoded;
		sectionTag = tagNames[3];
	}

	public Sections() {
		super(new Section3());
	}

	public byte[] serialize(String prefix, String nameSpace, String encoding) {
		int[] state = Guard.getState();
		XmlWriter writer = new XmlWriter(nameSpace, encoding);
		writer.writePrefixed(prefix + tagNames[2], valid);
		for (int i = 0; i < items.size(); i++) {
			// Each section receives the prefix, nameSpace and encoding, and its bytes are appended
			// unchanged in list order.
			writer.writeRawBytes(items.get(i).toBytes(prefix, nameSpace + "", encoding));
			if (state == null)
				return writer.getOutput();
		}

		writer.writeOpenTag(prefix + tagNames[3]);
		return writer.getOutput();
	}

	public static Sections parse(Node node, int tier) throws XmlException {
		int[] state = Guard.getState();
		Sections sections = new Sections();
		sections.setNode(node);
		sections.setIndex(tier);
		NodeList list = node.getChildNodes();
		// The loop keeps document order, so items matches the order of the matching child
		// elements.
		for (int i = 0; i < list.getLength(); i++) {
			if (state == null)
				break;
			String localName = list.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(tagNames[0])) {
				Section3 section = Section3.parse(list.item(i), tier);
				sections.items.add(section);
			}
		}

		// Only a node with no child nodes throws, using the slot-1 message; children that match no
		// name still leave an empty but valid list.
		try {
			if (list.getLength() == 0)
				throw new XmlException(tagNames[1]);
		} catch (XmlException e2) {
			throw passThrough(e2);
		}
		return sections;
	}

	private static XmlException passThrough(XmlException ex) {
		return ex;
	}
}
