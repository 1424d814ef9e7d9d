package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class OptionMap extends XmlNodeBase {
	public static final String label;
	private HashMap<String, String> options = new HashMap<String, String>();
	private static final String[] names;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 56;
		boolean lastBlock = false;
		// length-prefixed, XOR-masked chunks in two packed blocks, each with its own key
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask = index % 7;
				if (mask == 0) {
					mask = 25;
				} else if (mask == 1) {
					mask = 45;
				} else if (mask == 2) {
					mask = 97;
				} else if (mask == 3) {
					mask = 73;
				} else if (mask == 4) {
					mask = 34;
				} else if (mask == 5) {
					mask = 114;
				} else {
					mask = 88;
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
			chunkLength = ')';
			pos = -1;
			key = 3;
			lastBlock = true;
		}
		names = decoded;
		label = names[3];
	}


	public HashMap<String,String> getOptions() {
		return options;
	}

	public void setOptions(HashMap<String, String> label) {
		this.options = label;
	}

	public static OptionMap parse(Node map) throws Exception {
		String marker = AttrEntry.getMarker();
		OptionMap value = new OptionMap();
		HashMap<String,String> values = new HashMap<String,String>();
		if (!map.getLocalName().equals(names[1])) {
			throw new XmlException(names[2]);
		}
		NodeList entries = map.getChildNodes();
		for (int i = 0; i < entries.getLength(); i++) {
			Node node = entries.item(i);
			// without a marker nothing is read
			if (marker == null) return value;
			if ((node.getLocalName() == null) || !node.getLocalName().equals(names[0])) continue;
			StringPair entry = StringPair.parse(node);
			values.put(entry.getKey(), entry.getValue());
		}
		value.setOptions(values);
		return value;
	}
}
