/*
 * Parses a DOM element into a string-to-string map. parse checks the element's local name against
 * an entry of the static NAMES table, walks its child nodes, hands each matching child element to
 * Entry.parse and stores the returned key and value. NAMES and TAG are filled once in the static
 * initializer: unpack splits packed strings into length-prefixed chunks, and decode XORs each
 * character with the key and a position-dependent mask. ParseFlags.get() is read at the start of
 * parse, and a null result makes the loop return the instance with its map still empty.
 */
package pl.com.galmelix.xml.element3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PropertyMap2 extends XmlNodeBase {
	
	// XML field names
	public static final String TAG;
	private static final String[] NAMES;
	// properties for this list
	private HashMap<String, String> map = new HashMap<String, String>();
	
	public HashMap<String, String> getMap() {
		return map;
	}
	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
	
	public static PropertyMap2 parse(Node n) throws Exception {
		String[] flags = ParseFlags.get();
		PropertyMap2 pm = new PropertyMap2();
		NodeList childList;
		HashMap<String, String> m;
		String n_name;
		Node item;
		Node child;
		Entry e;
		// An element with any other local name is rejected with an XmlException built from
		// NAMES[0].
		if(n.getLocalName().equals(NAMES[2])) {
			m = new HashMap<String, String>();
			childList = n.getChildNodes();
			for(int i = 0; i < childList.getLength(); i++) {
				item = childList.item(i);
				if(flags == null) {
					return pm;
				}
				n_name = item.getLocalName();
				// getLocalName returns null for text and comment nodes, so this check skips
				// whitespace between elements. A repeated key replaces the earlier value in the
				// HashMap.
				if(n_name != null && n_name.equals(NAMES[1])) {
					child = item;
					e = Entry.parse(child);
					m.put(e.getKey(), e.getValue());
				}
			}
			pm.setMap(m);
		} else {
			throw new XmlException(NAMES[0]);
		}
		return pm;
	}
	
	static {
		String[] names = new String[4];
		int count = 0;
		count = unpack("", ')', 95, names, count);
		unpack("", '\f', 27, names, count);
		NAMES = names;
		TAG = NAMES[3];
	}

	// Splits a packed string into length-prefixed chunks and decodes each one
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int pos = 0;
		int chunkLength = firstLength;
		while(true) {
			out[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if(pos >= packed.length()) {
				return count;
			}
			// After each chunk, the character at pos holds the next chunk's length, and pos++
			// steps past it.
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			pos++;
		} while(pos < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int pos) {
		// The mask repeats with period 7, so positions 0 and 7 get the same mask value.
		switch(pos % 7) {
			case 0:
				return 27;
			case 1:
				return 93;
			case 2:
				return 9;
			case 3:
				return 24;
			case 4:
				return 89;
			case 5:
				return 23;
			default:
				return 41;
		}
	}
}
