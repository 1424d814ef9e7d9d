package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends NodeHolder {
	public static final String label;
	
	private ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		if (items != null)
			this.items = items;
	}
	
	private static final String[] names;
	
	static {
		// the names are kept masked in two packed strings of length-prefixed chunks
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u001c';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 5);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '\u0003';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 99);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		names = decoded;
		label = names[1];
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 48;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	public static ItemList parse(Node e) throws Exception {
		int[] flag = Guard.getFlags();
		if (!e.getLocalName().equals(names[0]))
			throw new XmlException(names[3]);
		ItemList itemList = new ItemList();
		ArrayList<String> items = new ArrayList<String>();
		
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (flag == null)
				return itemList;
			if (children.item(i).getLocalName() == null)
				continue;
			if (!children.item(i).getLocalName().equals(names[2]))
				continue;
			
			String value = children.item(i).getChildNodes().item(0).getNodeValue();
			items.add(value);
			if (flag == null)
				break;
		}
		itemList.setItems(items);
		return itemList;
	}
	
	public byte[] serialize(String prefix, String ns) {
		int[] flag = Guard.getFlags();
		XmlWriter xmlWriter = new XmlWriter(prefix, ns);
		xmlWriter.writePrefixed(names[1], modified);
		
		for (String item : items) {
			xmlWriter.writePrefixed(names[5], modified);
			xmlWriter.writeEscaped(item);
			xmlWriter.writeOpenTag(names[4]);
			if (flag == null)
				return xmlWriter.getOutput();
			if (flag != null)
				continue;
		}
		xmlWriter.writeOpenTag(names[1]);
		return xmlWriter.getOutput();
	}
	
}
