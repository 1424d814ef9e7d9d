/*
 * Builds an options container from a DOM node by walking its child nodes, sending recognized local
 * names to the ResourceLocation or BinaryDataElement parsers and adding each result. Tag names and
 * error-message pieces come from a table decoded once at class load, which also sets rootName for
 * loadBytes and errors.
 */
package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class OptionsParser extends BaseElement {
	public static String rootName;

	public byte[] loadBytes(String url, String alt) {
		return toBytes(rootName, url, alt);
	}

	public OptionsParser() {}

	public static OptionsParser parse(Node node) throws Exception {
		OptionsParser options = new OptionsParser();
		options.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			if (name == null) { // nodes without a local name are skipped
				continue;
			}
			// Only local names are compared, so namespace prefixes are ignored; children with
			// other names are skipped silently.
			if (name.equals(texts[2]))
				options.add(ResourceLocation.parse(children.item(i)));
			else if (children.item(i).getLocalName().equals(texts[4]))
				options.add(BinaryDataElement.parse(children.item(i)));
		}
		// This counts every child node, including text, so whitespace alone avoids the exception.
		if (children.getLength() == 0) {
			throw new Exception(texts[0] + rootName + texts[1]);
		}
		return options;
	}
	
	/**
	 * Entries 0 and 1 frame the error message, 2 and 4 are child tag names, and 3 becomes
	 * rootName.
	 */
	private final static String[] texts;

	static {
		String[] table = new String[5];
		int count = 0;
		// each entry after the first is stored as its length followed by its XOR-encoded characters
		String data = "";
		int dataLength = data.length();
		char entryLength = '\u0018';
		int pos = -1;
		int key = 4;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + entryLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 53;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 39;
					break;
				}
				// The mask repeats every seven characters and is combined with the block key; with
				// key 4, index 8 uses 4^100 = 96.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// When the first block runs out, a second block with key 89 is decoded once before the
			// loop ends.
			if ((pos += entryLength) < dataLength) {
				entryLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			entryLength = '\u0015';
			pos = -1;
			key = 89;
			lastBlock = true;
		}
		texts = table;
		rootName = texts[3];
	}
};
