/*
 * Builds a Catalog from a DOM element. fromNode checks the element's local name against an entry
 * of a string table, then scans its children. One kind of child becomes a map of Record2 objects
 * keyed by each record's key, and another becomes the StringList section. When
 * Attribute2.getSentinel() returns non-null, the scan stops after the first child. The table and
 * the public constants drawn from it are filled once at class initialization by decode.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Catalog extends pl.com.galmelix.xml.XmlBase {
	/**
	 * Assigned in the static block only after strings is set: nameKey takes table entry 4 and
	 * valueKey entry 1.
	 */
	public static final String nameKey;
	public static final String valueKey;

	private StringList section = null;
	private HashMap<String, Record2> entries = new HashMap<String, Record2>();
	
	public HashMap<String, Record2> getEntries() {
		return entries;
	}
	
	public void setEntries(HashMap<String, Record2> entries) {
		this.entries = entries;
	}
	
	public StringList getSection() {
		return section;
	}
	
	public void setSection(StringList section) {
		this.section = section;
	}
	
	public static Catalog fromNode(Node n) throws Exception {
		String[] sentinelString = Attribute2.getSentinel();
		// A root with any other local name fails with an XmlException built from table entry 6.
		if (!n.getLocalName().equals(strings[2])) {
			throw new XmlException(strings[6]);
		}
		Catalog catalog = new Catalog();
		catalog.setNode(n);
		NodeList nodeList = n.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			String localName = nodeList.item(i).getLocalName();
			// with the sentinel set only the first child is looked at
			if (sentinelString != null) {
				if (localName.equals(strings[5])) {
					catalog.setSection(pl.com.galmelix.xml.model.StringList.fromNode(nodeList.item(i)));
				}
				break;
			}
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[5])) {
				// Each matching child gets a fresh map that replaces the catalog's entries, so the
				// last such child wins. Within one map, a later record with a repeated key
				// overwrites the earlier one.
				HashMap<String, Record2> entries = new HashMap<String, Record2>();
				NodeList nodeList2 = nodeList.item(i).getChildNodes();
				for (int j = 0; j < nodeList2.getLength(); j++) {
					String childName = nodeList2.item(j).getLocalName();
					if (childName != null && childName.equals(strings[0])) {
						Record2 record = Record2.fromNode(nodeList2.item(j));
						entries.put(record.getKey(), record);
					}
				}
				catalog.setEntries(entries);
			}
			if (nodeList.item(i).getLocalName().equals(strings[3])) {
				catalog.setSection(pl.com.galmelix.xml.model.StringList.fromNode(nodeList.item(i)));
			}
		}
		return catalog;
	}
	private static final String[] strings;
	static {
		// The table has seven slots, and the second decode call appends from the count the first
		// one returns.
		String[] decoded = new String[7];
		int count = decode("", 13, 105, decoded, 0);
		decode("", 15, 80, decoded, count);
		strings = decoded;
		nameKey = strings[4];
		valueKey = strings[1];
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
						mask = 70;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 73;
						break;
				}
				// The mask cycles with period 7, so index 9 reuses the mask of index 2. Because
				// xor is its own inverse, applying key ^ mask again restores the masked char.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// After the first record, each length is read from the single char just before its
			// record.
			length = data.charAt(pos);
			pos++;
		}
	}
}
