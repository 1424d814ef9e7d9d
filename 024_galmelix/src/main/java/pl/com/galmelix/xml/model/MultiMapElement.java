/*
 * Reads repeated key/value entries from a DOM node and keeps them in two views: the AttrEntry list
 * in document order and a map from each key to all of its values. parseNode first collects the
 * matching child elements, then groups them by key in a second pass over that list. Each setter
 * replaces only its own view, so the two can stop matching.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class MultiMapElement extends XmlNodeBase {

	public static final String elementName;

	private ArrayList<AttrEntry> entries = new ArrayList<AttrEntry>();

	/**
	 * Values for one key keep the order their entries had in the node.
	 */
	private HashMap<String, LinkedList<String>> valuesByKey = new HashMap<String, LinkedList<String>>();

	public MultiMapElement() {
		super();
	}

	public ArrayList<AttrEntry> getEntries() {
		return this.entries;
	}

	public void setEntries(ArrayList<AttrEntry> entries) {
		this.entries = entries;
	}

	public HashMap<String, LinkedList<String>> getValuesByKey() {
		return this.valuesByKey;
	}

	public void setValuesByKey(HashMap<String, LinkedList<String>> valuesByKey) {
		this.valuesByKey = valuesByKey;
	}

	public static MultiMapElement parseNode(Node node) throws Exception {
		if (node.getLocalName().equals(strings[2])) {
			MultiMapElement mme = new MultiMapElement();
			HashMap<String, LinkedList<String>> map = new HashMap<String, LinkedList<String>>();
			ArrayList<AttrEntry> entries = new ArrayList<AttrEntry>();
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node item = nodes.item(i);
				// Only elements named strings[3] are kept; nodes with a null local name, such as
				// text, are skipped.
				if (item.getLocalName() != null && item.getLocalName().equals(strings[3]))
					entries.add(AttrEntry.parse(item));
			}
			mme.setEntries(entries);
			for (int i = 0; i < entries.size(); ++i) {
				LinkedList<String> list = null;
				AttrEntry entry = entries.get(i);
				String key = entry.getKey();
				// A repeated key reuses its existing list, so entries (a,1), (b,2), (a,3) give a
				// mapped to [1, 3] and b mapped to [2]; putting the same list back changes
				// nothing.
				list = map.containsKey(key) ? map.get(key) : new LinkedList<String>();
				list.add(entry.getValue());
				map.put(key, list);
			}
			mme.setValuesByKey(map);
			return mme;
		} else {
			throw new XmlException(strings[1]);
		}
	}

	private static final String[] strings;

	// Decodes the obfuscated string table: the first part has length 20,
	// every further part is prefixed by its length
	static {
		// Slices of code are XORed with key and an idx % 7 constant and interned into parts. After
		// the first code is used up, a second code with key 0x30 is read once before the loop
		// ends.
		String[] parts = new String[4];
		int partIdx = 0;
		String code = "";
		int codeLen = code.length();
		char partLen = 20;
		int pos = -1;
		int key = 0x6d;
		boolean lastCode = false;
		while (true) {
			pos++;
			char[] chars = code.substring(pos, (pos + partLen)).toCharArray();
			int idx = 0;
			do {
				int mask = key;
				switch (idx % 7) {
					case 0:
						mask ^= 0x52;
						break;
					case 1:
						mask ^= 0x5b;
						break;
					case 2:
						mask ^= 0x42;
						break;
					case 3:
						mask ^= 0x2c;
						break;
					case 4:
						mask ^= 0x6e;
						break;
					case 5:
						mask ^= 0x72;
						break;
					default:
						mask ^= 0x58;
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
				partLen = 20;
				pos = -1;
				key = 0x30;
				lastCode = true;
			} else {
				break;
			}
		}
		strings = parts;
		elementName = strings[0];
	}

}
