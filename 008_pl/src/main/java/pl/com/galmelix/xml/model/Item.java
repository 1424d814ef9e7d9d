package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlBase {

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private String text;


	public static final String ELEMENT_NAME;
	private final static String[] lookupTable;
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		int key = 79;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 37; break;
				case 1: mask = 125; break;
				case 2: mask = 92; break;
				case 3: mask = 54; break;
				case 4: mask = 111; break;
				case 5: mask = 98; break;
				default: mask = 2; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second packed block is decoded with another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			pos = -1;
			key = 65;
			lastPart = true;
		}
		lookupTable = decoded;
		ELEMENT_NAME = lookupTable[4];
	}
	public static Item fromNode(Node node) throws Exception {
		String[] flags = ControlFlags.current();
		if (node.getLocalName() != null) {
			Item i = new Item();
			NamedNodeMap d = node.getAttributes();
			Node n = d.getNamedItem(lookupTable[2]);
			if (flags == null && n == null) {
				return i;
			}
			i.setText(n.getNodeValue());
			return i;
		} else {
			throw new XmlException(lookupTable[1]);
		}
	}
	public byte[] serialize(String encoding, String dirtyName) {
		XmlWriter writer = new XmlWriter(encoding, dirtyName);
		String[] flags = ControlFlags.current();
		writer.writeIndented(lookupTable[0]);
		if (flags == null) {
			if (text != null) {
				writer.writeAttribute(lookupTable[3], text);
			}
			writer.writeBlankLine(dirty);
			writer.writeOpenTag(ELEMENT_NAME);
		}
		return writer.getOutput();
	}

}
