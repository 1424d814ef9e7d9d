package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList2 extends XmlBase {
	
	private ArrayList<TextElement> items;
	
	public ArrayList<TextElement> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<TextElement> items) {
		this.items = items;
	}
	
	public static EntryList2 parse(Node node) throws Exception {
		if(node.getLocalName() == null) throw new XmlException(keys[1]);
		EntryList2 target = new EntryList2();
		
		ArrayList<TextElement> items = new ArrayList<TextElement>();
		
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getLocalName() == null) continue;
			if(children.item(i).getLocalName().equals(EntryList2.keys[2]))
				items.add(TextElement.fromNode(children.item(i)));
		}
		target.setItems(items);
		
		return target;
	}
	
	public byte[] serialize(String encoding, String newLine) {
		XmlWriter writer = new XmlWriter(encoding, newLine);
		
		writer.writePrefixed(keys[3], dirty);
		for(TextElement item: items) {
			writer.writeRawBytes(item.encode(encoding, newLine));
		}
		writer.writeOpenTag(keys[0]);
		
		return writer.getOutput();
	}
	
	public static final String label;
	
	private static final String[] keys;
	static {
		String[] decoded = new String[4];
		int count = 0;
		count = decodeBlock("", '\b', 37, decoded, count);
		count = decodeBlock("", '\u000b', 75, decoded, count);
		keys = decoded;
		label = keys[0];
	}
	
	// Reads length-prefixed chunks from the block and decodes each one into the target array.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while(true) {
			target[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if(pos >= data.length()) return count;
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch(index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 15;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}
	
}
