/*
 * Reads a map of string keys to string values from a DOM node whose local name matches strings[2].
 * Each pair comes from a matching child element through StringPair. Element names and the error
 * message come from the strings table filled in the static block.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class MapElement extends XmlNodeBase {

	public static final String elementName;

	/**
	 * Starts as an empty map, so getMap returns a usable map before any parse; setMap replaces it
	 * outright.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	public HashMap<String, String> getMap() {
		return this.map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public MapElement() {
	}

	public static MapElement parseNode(Node node) throws Exception {
		if (node.getLocalName().equals(strings[2])) {
			MapElement mapElement = new MapElement();
			HashMap<String, String> map = new HashMap<String, String>();

			// Children are visited in document order and put into a HashMap, so when two pairs
			// share a key the later value wins; for example, (k,1) then (k,2) leaves k mapped to
			// 2.
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node item = nodes.item(i);
				if (item.getLocalName() != null && item.getLocalName().equals(strings[1])) {
					StringPair pair = StringPair.parse(item);
					map.put(pair.getKey(), pair.getValue());
				}
			}
			mapElement.setMap(map);
			return mapElement;
		} else {
			throw new XmlException(strings[3]);
		}
	}

	private static final String[] strings;

	// Decodes the obfuscated string table: the first part has length 10,
	// every further part is prefixed by its length
	static {
		// Fills parts slice by slice, XORing the chars with key and a constant chosen by idx % 7,
		// then switches once to a second code and key before stopping.
		String[] parts = new String[4];
		int partIdx = 0;
		String code = "";
		int codeLen = code.length();
		char partLen = 10;
		int pos = -1;
		int key = 0x56;
		boolean lastCode = false;
		while (true) {
			pos++;
			char[] chars = code.substring(pos, (pos + partLen)).toCharArray();
			int idx = 0;
			do {
				int mask = key;
				switch (idx % 7) {
					case 0:
						mask ^= 0x16;
						break;
					case 1:
						mask ^= 0x77;
						break;
					case 2:
						mask ^= 0x34;
						break;
					case 3:
						mask ^= 0x48;
						break;
					case 4:
						mask ^= 0x12;
						break;
					case 5:
						mask ^= 0x73;
						break;
					default:
						mask ^= 0x6f;
				}
				chars[idx] ^= mask;
				idx++;
			} while (idx < chars.length);
			parts[partIdx++] = new String(chars).intern();
			pos += partLen;
			if (pos < codeLen) {
				partLen = code.charAt(pos);
			} else if (!lastCode) {
				code = "";
				codeLen = code.length();
				partLen = 10;
				pos = -1;
				key = 0x71;
				lastCode = true;
			} else {
				break;
			}
		}
		strings = parts;
		elementName = strings[0];
	}

}
