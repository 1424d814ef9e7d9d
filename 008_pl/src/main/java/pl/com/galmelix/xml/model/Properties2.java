/*
 * Reads a DOM element into a Properties2 holding a string-to-string map. fromNode checks the
 * element's local name against a decoded table entry. It then parses each child with the matching
 * local name through Entry.parse and stores that entry's key and value. When
 * Attribute2.getSentinel() returns non-null, the first loop pass returns the object with its
 * initial empty map. The table and tagName are set once at class initialization by decode.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Properties2 extends pl.com.galmelix.xml.XmlBase {
	public static final String tagName;
	
	private HashMap<String, String> values = new HashMap<String, String>();
	
	public HashMap<String, String> getValues() {
		return values;
	}
	
	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}
	
	public static Properties2 fromNode(Node n) throws Exception {
		String[] sentinelString = Attribute2.getSentinel();
		// A non-matching name falls through to the XmlException built from table entry 3.
		if (n.getLocalName().equals(strings[1])) {
			Properties2 properties = new Properties2();
			HashMap<String, String> values = new HashMap<String, String>();
			NodeList nodeList = n.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (sentinelString != null) {
					return properties;
				}
				String localName = nodeList.item(i).getLocalName();
				// Children whose local name is null are skipped before the comparison.
				if (localName != null && localName.equals(strings[0])) {
					Entry entry = Entry.parse(nodeList.item(i));
					// A repeated key keeps the value of the later child.
					values.put(entry.getKey(), entry.getValue());
				}
			}
			properties.setValues(values);
			return properties;
		}
		throw new XmlException(strings[3]);
	}
	private static final String[] strings;
	static {
		String[] decoded = new String[4];
		// decode returns how many strings it wrote, so the second call fills the slots after the
		// first one's.
		int count = decode("", 4, 24, decoded, 0);
		decode("", 18, 118, decoded, count);
		strings = decoded;
		tagName = strings[2];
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
				switch (index % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 37;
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
