package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Layout extends XmlBase {
	private static final String[] NAMES = new String[4];
	public static final String TAG_NAME;
	
	private HashMap<String, String> map = new HashMap<>();
	
	public HashMap<String, String> getMap() {
		return map;
	}
	public void setMap(HashMap<String, String> map) {
		this.map = map;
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
}
