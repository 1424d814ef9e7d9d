package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Header2 extends XmlBase {
	private static final String[] NAMES = new String[9];
	public static final String ROOT_NAME;
	
	private Config config;
	private Settings2 settings;
	private PropertyMap properties;
	private Layout layout;
	private ArrayList<Record> records = new ArrayList<>();
	
	public Config getConfig() {
		return config;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	public Settings2 getSettings() {
		return settings;
	}
	public void setSettings(Settings2 settings) {
		this.settings = settings;
	}
	public PropertyMap getProperties() {
		return properties;
	}
	public void setProperties(PropertyMap properties) {
		this.properties = properties;
	}
	public Layout getLayout() {
		return layout;
	}
	public void setLayout(Layout layout) {
		this.layout = layout;
	}
	public ArrayList<Record> getRecords() {
		return records;
	}
	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}

	public static Header2 parse(Node root) throws Exception {
		String[] fields = Attribute2.getStrings();
		Node node;
		Header2 object = new Header2();
		NodeList scannedItems;
		ArrayList<Record> records = new ArrayList<>();
		if ((fields != null) || (root.getLocalName().equals(NAMES[2]))) {
			node = root;
		} else {
			throw new XmlException(NAMES[3]);
		}
		scannedItems = node.getChildNodes();
		for (int i = 0; i < scannedItems.getLength(); i++) {
			node = scannedItems.item(i);
			String name = node.getLocalName();
			if (fields != null) {
				// in this mode only the first child is read and only the records may be stored
				while (name.equals(NAMES[4])) {
					NodeList set = scannedItems.item(i).getChildNodes();
					if (set.getLength() == 0) {
						object.setRecords(records);
						break;
					}
					name = set.item(0).getLocalName();
				}
				return object;
			}
			if (name == null) {
				continue;
			}
			name = scannedItems.item(i).getLocalName();
			if (name.equals(NAMES[4])) {
				node = scannedItems.item(i);
				Settings2 settings = Settings2.parse(node);
				object.setSettings(settings);
			} else if (node.getLocalName().equals(NAMES[6])) {
				node = scannedItems.item(i);
				PropertyMap properties = PropertyMap.parse(node);
				object.setProperties(properties);
			} else if (node.getLocalName().equals(NAMES[0])) {
				node = scannedItems.item(i);
				Config config = Config.parse(node);
				object.setConfig(config);
			} else if (node.getLocalName().equals(NAMES[8])) {
				node = scannedItems.item(i);
				Layout layout = Layout.parse(node);
				object.setLayout(layout);
			} else if (node.getLocalName().equals(NAMES[5])) {
				node = scannedItems.item(i);
				NodeList set = node.getChildNodes();
				for (int j = 0; j < set.getLength(); j++) {
					node = set.item(j);
					name = node.getLocalName();
					if (name == null) {
						continue;
					}
					node = set.item(j);
					name = node.getLocalName();
					if (name.equals(NAMES[1])) {
						node = set.item(j);
						Record item = Record.fromNode(node);
						records.add(item);
					}
				}
				object.setRecords(records);
			}
		}
		return object;
	}
	
	// decodes the packed names: each part is prefixed by its length, every character is xored
	static {
		int[] mask = {83, 2, 13, 117, 108, 17, 86};
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\n';
		int key = 46;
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
			partLength = '\u000e';
			key = 32;
			pos = -1;
			second = true;
		}
		ROOT_NAME = NAMES[7];
	}
}
