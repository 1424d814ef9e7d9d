package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlBase {
	
	private ArrayList<Container4> items;
	
	public ArrayList<Container4> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Container4> items) {
		this.items = items;
	}
	
	public static ItemList parse(Node node) throws Exception {
		if(node.getLocalName() == null) throw new XmlException(keys[3]);
		ItemList target = new ItemList();
		
		ArrayList<Container4> items = new ArrayList<Container4>();
		
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getLocalName() == null) continue;
			if(children.item(i).getLocalName().equals(ItemList.keys[2]))
				items.add(Container4.fromNode(children.item(i)));
		}
		target.setItems(items);
		
		return target;
	}
	
	@Override
	public byte[] serialize(String encoding, String newLine) {
		XmlWriter writer = new XmlWriter(encoding, newLine);
		
		writer.writePrefixed(keys[1], dirty);
		if(items != null) {
			for(Container4 item: items) {
				writer.writeRawBytes(item.serialize(encoding, newLine));
			}
		}
		writer.writeOpenTag(keys[0]);
		
		return writer.getOutput();
	}
	
	public static final String label;
	
	private static final String[] keys;
	static {
		String[] decoded = new String[4];
		int count = 0;
		count = decodeBlock("", '\u000e', 114, decoded, count);
		count = decodeBlock("", '\u0014', 32, decoded, count);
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
					mask = 34;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 114;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}
	
}
