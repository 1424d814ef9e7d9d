/*
 * Holds a list of Endpoint children under one element. parse collects child elements whose local
 * name is tagNames[1], and toBytes writes them after a prefixed tagNames[0] and before rootTag.
 * Here rootTag is tagNames[2], and tagNames[3] is the message of the exception thrown for a
 * childless node. Both decoding calls use 18 as the first chunk length.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class SectionList2 extends ElementList<Endpoint> {

	public static final String rootTag;
	private static final String[] tagNames;

	// Tag names are stored encoded in two blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		int count = decodeBlock("", '\u0012', 60, decoded, 0);
		decodeBlock("", '\u0012', 56, decoded, count);
		tagNames = decoded;
		rootTag = tagNames[2];
	}

	private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
		int pos = 0;
		int chunkLength = firstLength;
		while (true) {
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= block.length()) {
				return count;
			}
			chunkLength = block.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 30;
		case 1:
			return 59;
		case 2:
			return 119;
		case 3:
			return 65;
		case 4:
			return 89;
		case 5:
			return 84;
		default:
			return 62;
		}
	}

	public SectionList2() {
		super(new Endpoint());
	}

	/**
	 * Copies the current items into a new array sized exactly to the list, so toArray fills and
	 * returns that same array. Later changes to the array leave the list unchanged, and an empty
	 * list yields an empty array.
	 */
	public Endpoint[] getItemArray() {
		Endpoint[] result = new Endpoint[this.items.size()];
		return this.items.toArray(result);
	}

	public byte[] toBytes(String prefix, String namespace, String version) {
		XmlWriter writer = new XmlWriter(namespace, version);
		writer.writePrefixed(prefix + tagNames[0], valid);
		for (int i = 0; i < this.items.size(); i++) {
			writer.writeRawBytes(this.items.get(i).toBytes(prefix, String.valueOf(namespace) + "", version));
		}
		writer.writeOpenTag(String.valueOf(prefix) + tagNames[2]);
		return writer.getOutput();
	}

	public static SectionList2 parse(Node node, int startLine) throws XmlException {
		SectionList2 item = new SectionList2();
		item.setNode(node);
		item.setIndex(startLine);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			// getLocalName returns null for text and comment nodes and for elements created
			// without namespaces. The null check skips those nodes before the name comparison.
			if (nodeList.item(i).getLocalName() != null && nodeList.item(i).getLocalName().equals(tagNames[1])) {
				Endpoint child = Endpoint.parse(nodeList.item(i), startLine);
				item.items.add(child);
			}
		}

		if (nodeList.getLength() == 0) {
			throw new XmlException(tagNames[3]);
		}
		return item;
	}
}
