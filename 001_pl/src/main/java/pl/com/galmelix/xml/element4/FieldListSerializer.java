package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class FieldListSerializer extends ItemList<ClaimedRole> {

	public static final String fieldTag;

	private static final String names[];

	// Decodes the tag names from two packed, length-prefixed strings.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\f';
		int pos = -1;
		int key = 41;
		boolean second = false;
		while (true) {
			String segment = packed.substring(++pos, pos + segmentLength);
			char[] chars = segment.toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 28;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			second = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u000b';
			pos = -1;
			key = 30;
		}
		names = decoded;
		fieldTag = names[3];
	}

	public FieldListSerializer() {
		super(new ClaimedRole());
	}

	public byte[] serialize(String tabIndent, String tabInc, String newLine) {
		RegistryElement.getRegistry();
		XmlWriter out = new XmlWriter(tabInc, newLine);
		out.writePrefixed(tabIndent + names[0], valid);
		for (int i = 0; i < items.size(); i++) {
			out.writeRawBytes(items.get(i).serialize(tabIndent, tabInc + "", newLine));
		}
		out.writeOpenTag(tabIndent + names[3]);
		return out.getOutput();
	}

	public static FieldListSerializer parse(Node node, int seed) throws XmlEngineException {
		FieldListSerializer data = new FieldListSerializer();
		data.setNode(node);
		RegistryElement.getRegistry();
		data.setIndex(seed);
		NodeList nodeList = node.getChildNodes();
		for (int n = 0; n < nodeList.getLength(); n++) {
			Node child = nodeList.item(n);
			String localName = child.getLocalName();
			if (localName != null && localName.equals(names[2])) {
				data.items.add(ClaimedRole.parse(child, seed));
			}
		}
		if (nodeList.getLength() == 0) {
			throw new XmlEngineException(names[1]);
		}
		return data;
	}
}
