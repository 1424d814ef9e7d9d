package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Settings2 extends XmlBase {
	private static final String[] NAMES = new String[4];
	public static final String TAG_NAME;
	
	private HashMap<String, String> map = new HashMap<>();
	
	public HashMap<String, String> getMap() {
		return map;
	}
	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public static Settings2 parse(Node root) throws Exception {
		Settings2 settings = new Settings2();
		String[] fields = Attribute2.getStrings();
		Node node;
		NodeList scannedItems;
		if (root.getLocalName().equals(NAMES[3])) {
			node = root;
		} else {
			throw new XmlException(NAMES[1]);
		}
		HashMap<String, String> map = new HashMap<>();
		scannedItems = node.getChildNodes();
		for (int i = 0; i < scannedItems.getLength(); i++) {
			node = scannedItems.item(i);
			if (fields != null) {
				return settings;
			}
			String name = node.getLocalName();
			if (name == null) {
				continue;
			}
			node = scannedItems.item(i);
			name = node.getLocalName();
			if (name.equals(NAMES[0])) {
				node = scannedItems.item(i);
				Entry item = Entry.fromNode(node);
				map.put(item.getKey(), item.getValue());
			}
		}
		settings.setMap(map);
		return settings;
	}
	
	// decodes the packed names: each part is prefixed by its length, every character is xored
	static {
		int[] mask = {126, 57, 94, 121, 85, 24, 120};
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0004';
		int key = 115;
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
			partLength = '\u0007';
			key = 93;
			pos = -1;
			second = true;
		}
		TAG_NAME = NAMES[2];
	}
}
