package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ValueMap extends XmlNodeBase {
	public static final String label;
	private HashMap<String, String> values = new HashMap<String, String>();
	private static final String[] names;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '4';
		int pos = -1;
		int key = 57;
		boolean lastBlock = false;
		// length-prefixed, XOR-masked chunks in two packed blocks, each with its own key
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask = index % 7;
				if (mask == 0) {
					mask = 95;
				} else if (mask == 1) {
					mask = 96;
				} else if (mask == 2) {
					mask = 74;
				} else if (mask == 3) {
					mask = 76;
				} else if (mask == 4) {
					mask = 106;
				} else if (mask == 5) {
					mask = 47;
				} else {
					mask = 109;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			pos = -1;
			key = 12;
			lastBlock = true;
		}
		names = decoded;
		label = names[3];
	}

	public HashMap<String,String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public static ValueMap parse(Node map) throws Exception {
		String marker = AttrEntry.getMarker();
		if (!map.getLocalName().equals(names[1])) {
			throw new XmlException(names[0]);
		}
		ValueMap value = new ValueMap();
		HashMap<String,String> values = new HashMap<String,String>();
		NodeList entries = map.getChildNodes();
		for (int i = 0; i < entries.getLength(); i++) {
			Node node = entries.item(i);
			// without a marker nothing is read
			if (marker == null) return value;
			if ((node.getLocalName() == null) || !node.getLocalName().equals(names[2])) continue;
			AttrEntry entry = AttrEntry.parse(node);
			values.put(entry.getKey(), entry.getValue());
		}
		value.setValues(values);
		return value;
	}
}
