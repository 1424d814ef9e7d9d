/*
 * Reads a DOM element into a Settings3 holding a string-to-string map, in the same steps as
 * Properties2.fromNode. It takes its non-null check from Util.getStrings() and parses each
 * matching child with Util.parse, which yields an object exposing a key and a value. The name
 * table and tagName come from decode at class initialization.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Settings3 extends pl.com.galmelix.xml.XmlBase {
	public static final String tagName;
	
	private HashMap<String, String> values = new HashMap<String, String>();
	
	public HashMap<String, String> getValues() {
		return values;
	}
	
	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}
	
	public static Settings3 fromNode(Node n) throws Exception {
		String[] sentinelString = pl.com.galmelix.xml.parse.Util.getStrings();
		if (n.getLocalName().equals(strings[1])) {
			Settings3 settings = new Settings3();
			HashMap<String, String> values = new HashMap<String, String>();
			NodeList nodeList = n.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				// A non-null result from getStrings() ends parsing on the first child and returns
				// the object with its initial empty map. A node without children gets an empty map
				// through setValues instead.
				if (sentinelString != null) {
					return settings;
				}
				String localName = nodeList.item(i).getLocalName();
				// A null local name, as the DOM gives for text nodes, is skipped rather than
				// compared.
				if (localName != null && localName.equals(strings[2])) {
					pl.com.galmelix.xml.parse.Util entry = pl.com.galmelix.xml.parse.Util.parse(nodeList.item(i));
					// Later children overwrite earlier ones that share the same key.
					values.put(entry.getKey(), entry.getValue());
				}
			}
			settings.setValues(values);
			return settings;
		}
		// Any other root name is rejected with an XmlException built from table entry 3.
		throw new XmlException(strings[3]);
	}
	private static final String[] strings;
	static {
		String[] decoded = new String[4];
		int count = decode("", 26, 60, decoded, 0);
		decode("", 4, 106, decoded, count);
		strings = decoded;
		// tagName is table entry 0, while the name fromNode expects is entry 1.
		tagName = strings[0];
	}

	// Reads length-prefixed, xor-masked strings from data into out and returns the new count.
	private static int decode(String data, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				int mask;
				// index % 7 picks one of seven fixed masks, so the same mask repeats every seven
				// chars, and each is combined with key before the xor.
				switch (index % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 33;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 113;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 19;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
}
