/*
 * Turns an XML element into a string-to-string map built from its matching child entries. parse
 * checks the element's local name against one table entry and throws XmlException if it differs.
 * parse2 then walks the children, reads each matching one with Entry.fromNode and stores its key
 * and value. The static block builds the string table that holds these names and the error text.
 */
package pl.com.galmelix.xml.element3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PropertyMap3 extends XmlNodeBase {
	public static final String tagName;

	private HashMap<String, String> values = new HashMap<String, String>();

	private static final String[] strings;

	// Decodes the string table: each segment of the encoded text is XOR-ed with a
	// per-text key combined with a seven-value rotating key.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = '\n';
		int pos = -1;
		int key = 64;
		boolean lastText = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int rotating;
				switch (j % 7) {
				case 0:
					rotating = 74;
					break;
				case 1:
					rotating = 96;
					break;
				case 2:
					rotating = 107;
					break;
				case 3:
					rotating = 20;
					break;
				case 4:
					rotating = 74;
					break;
				case 5:
					rotating = 94;
					break;
				default:
					rotating = 78;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ rotating));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < encodedLength) {
				// the next segment's length is stored in front of it
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (lastText)
				break;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\n';
			pos = -1;
			key = 13;
			lastText = true;
		}
		strings = decoded;
		// tagName is the third table entry, not the name that parse requires of the element.
		tagName = strings[2];
	}

	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public static PropertyMap3 parse(Node node) throws Exception {
		String[] flags = ColorEntry.getFlags();
		if (!node.getLocalName().equals(strings[0]))
			throw new XmlException(strings[1]);
		return parse2(node, flags);
	}

	private static PropertyMap3 parse2(Node node, String[] flags) throws Exception {
		Node item;
		PropertyMap3 pm = new PropertyMap3();
		HashMap<String, String> values = new HashMap<String, String>();
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			item = list.item(i);
			// With null flags the new map is never installed, so values keeps the empty map the
			// field starts with.
			if (flags == null)
				return pm;
			if (item.getLocalName() == null || !item.getLocalName().equals(strings[3]))
				continue;
			Entry entry = Entry.fromNode(item);
			// A repeated key keeps the later child's value, since HashMap.put replaces it: keys a,
			// b, a give two entries, with a holding the third child's value.
			values.put(entry.getKey(), entry.getValue());
		}

		pm.setValues(values);

		return pm;
	}
}
