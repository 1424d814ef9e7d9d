/*
 * Reads a DOM element into a string map: parseMap checks the element's local name against the
 * lookup table, then passes each child element with the matching name to Util.parse and stores the
 * returned key and value. A wrong element name leads to an XmlException with a message from the
 * same table. The static initializer must have filled that table before parseMap runs, which class
 * loading ensures.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.parse.Util;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Properties2 extends XmlNodeBase {

	public static final String elementName;
	private HashMap<String, String> map = new HashMap<>();

	static private final String[] lookupNames;
	// decodes the element names and error messages used by this class
	static {
		String[] strings = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 23;
		int key = 42;
		boolean secondTable = false;
		int offset = -1;
		while (true) {
			offset++;
			// Cuts one chunk of the packed text at the current offset, with the length set before
			// this pass.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 49;
					break;
				}
				// Each char is XORed with key ^ mask; for example, position 8 uses 8 % 7 = 1, so
				// mask 60.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			// The char after a chunk holds the next chunk's length; a second table follows the
			// first, and then the loop ends.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			} else if (!secondTable) {
				secondTable = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 52;
				key = 53;
				offset = -1;
			} else {
				break;
			}
		}
		lookupNames = strings;
		elementName = lookupNames[3];
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public static Properties2 parseMap(Node nd) throws Exception {
		Node prop = nd;
		if (prop.getLocalName().equals(lookupNames[0])) {
			Properties2 res = new Properties2();
			HashMap<String, String> map = new HashMap<String, String>();
			
			NodeList children = prop.getChildNodes();
			int i;
			for (i = 0; i < children.getLength(); i++) {
				Node child1 = children.item(i);
				if ((child1.getLocalName() != null) && child1.getLocalName().equals(lookupNames[1])) {
					Util g = Util.parse(child1);
					// HashMap.put keeps only the last value when two children give the same key.
					map.put(g.getKey(), g.getValue());
				}
			}
			res.setMap(map);
			return res;
		} else
			throw new XmlException(lookupNames[2]);
	}
}
