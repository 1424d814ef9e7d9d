package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.Header;

public class Layout extends XmlBase {
	private static final String[] NAMES = new String[4];
	public static final String TAG_NAME;
	public static final String NAME;
	
	private HashMap<String, String> map = new HashMap<>();
	private String name = "";
	private String description = "";
	private Header header = null;
	private Body2 body = null;
	private BlockList footer = null;
	
	public HashMap<String, String> getMap() {
		return map;
	}
	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}
	public Body2 getBody() {
		return body;
	}
	public void setBody(Body2 body) {
		this.body = body;
	}
	public BlockList getFooter() {
		return footer;
	}
	public void setFooter(BlockList footer) {
		this.footer = footer;
	}

	public static Layout parse(Node root) throws Exception {
		String[] fields = Attribute2.getStrings();
		Node node;
		NodeList scannedItems;
		if (root.getLocalName().equals(NAMES[3])) {
			node = root;
		} else {
			throw new XmlException(NAMES[1]);
		}
		Layout layout = new Layout();
		HashMap<String, String> map = new HashMap<>();
		scannedItems = node.getChildNodes();
		for (int i = 0; i < scannedItems.getLength(); i++) {
			node = scannedItems.item(i);
			if (fields != null) {
				return layout;
			}
			String name = node.getLocalName();
			if (name == null) {
				continue;
			}
			node = scannedItems.item(i);
			name = node.getLocalName();
			if (name.equals(NAMES[2])) {
				node = scannedItems.item(i);
				Attribute2 attr = Attribute2.fromNode(node);
				map.put(attr.getKey(), attr.getValue());
			}
		}
		layout.setMap(map);
		return layout;
	}
	
	// decodes the packed names: each part is prefixed by its length, every character is xored
	static {
		int[] mask = {12, 80, 81, 98, 44, 64, 96};
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0011';
		int key = 20;
		boolean second = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// a part of at most one character is decoded before the length is checked
			if (chars.length <= 1) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			}
			while (j < chars.length) {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			}
			NAMES[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0003';
			key = 10;
			pos = -1;
			second = true;
		}
		TAG_NAME = NAMES[0];
	}

	private static final String[] STRINGS;
	static
	{
		// decodes the string table: two length-prefixed blocks, each with its own key
		String fluffString = "";
		String[] strings = new String[10];
		int i = 0;
		int len = fluffString.length();
		int off = -1, d = 9;
		int key = 40;
		boolean secondBlock = false;
		while (true) {
			off++;
			char[] chars = fluffString.substring(off, off + d).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 8;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[i++] = new String(chars).intern();
			if ((off += d) < len) {
				d = fluffString.charAt(off);
				continue;
			}
			if (secondBlock) {
				break;
			}
			fluffString = "";
			len = fluffString.length();
			d = 6;
			off = -1;
			key = 21;
			secondBlock = true;
		}
		STRINGS = strings;
		NAME = STRINGS[5];
	}
}
