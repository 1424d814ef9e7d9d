package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.ItemElement;
import pl.com.galmelix.xml.element.ValueElement;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.DigestMethod;
import pl.com.galmelix.xml.element2.ElementBase;
import pl.com.galmelix.xml.element2.FootnoteElement;
import pl.com.galmelix.xml.element2.ImageElement;
import pl.com.galmelix.xml.element2.NameElement;

public class SectionParser extends ElementBase {
	public static final String ROOT_TAG;
 
	public byte[] loadBytes(String url, String alt) {
		return toBytes(tagNames[7], url, alt);
	}
	public static SectionParser parse(Node node) throws XmlException {
		SectionParser section = new SectionParser();
		section.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			if (name == null) { // nodes without a local name are skipped
				continue;
			}
			if (name.equals(tagNames[5]))
				section.add(ValueElement.fromNode(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[0]))
				section.add(NameElement.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[8]))
				section.add(DigestMethod.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[3]))
				section.add(ImageElement.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[4]))
				section.add(ItemElement.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[1]))
				section.add(FootnoteElement.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(tagNames[9]))
				section.add(BinaryResource.fromNode(children.item(i)));
		}
		if (children.getLength() == 0) {
			throw new XmlException(tagNames[2]);
		}
		return section;
	}

	private static final String[] tagNames;

	static {
		String[] table = new String[10];
		int count = 0;
		// each entry after the first is stored as its length followed by its XOR-encoded characters
		String data = "";
		int dataLength = data.length();
		char entryLength = '\u000b';
		int pos = -1;
		int key = 72;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + entryLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 110;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += entryLength) < dataLength) {
				entryLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			entryLength = '\u000f';
			pos = -1;
			key = 84;
			lastBlock = true;
		}
		tagNames = table;
		ROOT_TAG = tagNames[6];
	}
};
