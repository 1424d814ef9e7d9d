/*
 * Builds a Catalog from a DOM element, throwing XmlException when the element's local name is not
 * the expected one. The static block fills keys with the tag names and the message that parse
 * compares against, and it also sets ROOT and NAME, so this runs when the class is initialized.
 * parse walks the direct children. One child kind yields a map of Item2 entries keyed by
 * getSixth(), and another yields a StringList stored as the section.
 */
package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Catalog extends XmlNodeBase {

	public static final String NAME;
	public static final String ROOT;
	/**
	 * Stays null unless parse meets a child whose name matches the section tag.
	 */
	private StringList section = null;
	/**
	 * Starts empty, and parse swaps in a new map for each matching child, so a second such child
	 * replaces the first child's entries entirely.
	 */
	private HashMap<String, Item2> properties = new HashMap();
	/**
	 * The position of each entry matters: parse reads indices 0, 2, 3, 5 and 6, and the static
	 * block reads 1 and 4.
	 */
	private static final String[] keys;

	static {
		// Decode the string table, stored in two parts
		String[] arrstring = new String[7];
		int n = 0;
		String string = "";
		int n2 = "".length();
		char c = 15;
		int n3 = -1;
		boolean bl = false;
		// Decodes chunks in two passes, with bl marking the second. After each chunk, the char at
		// the new offset gives the next chunk's length.
		while (true) {
			++n3;
			char[] arrc = string.substring(n3, n3 + c).toCharArray();
			int n4 = 0;
			do {
				int n5;
				switch (n4 % 7) {
					case 0:
						n5 = 104;
						break;
					case 1:
						n5 = 42;
						break;
					case 2:
						n5 = 54;
						break;
					case 3:
						n5 = 16;
						break;
					case 4:
						n5 = 127;
						break;
					case 5:
						n5 = 80;
						break;
					default:
						n5 = 106;
						break;
				}
				// The key is 19 XOR a value picked by position modulo 7, so the key pattern
				// repeats every seven chars.
				arrc[n4] = (char) (arrc[n4] ^ (19 ^ n5));
				++n4;
			} while (n4 < arrc.length);
			arrstring[n++] = new String(arrc).intern();
			if ((n3 += c) < n2) {
				c = string.charAt(n3);
				continue;
			}
			if (bl) {
				break;
			}
			bl = true;
			string = "";
			n2 = "".length();
			c = '\r';
			n3 = -1;
		}
		keys = arrstring;
		ROOT = Catalog.keys[4];
		NAME = Catalog.keys[1];
	}

	public Catalog() {
	}

	public HashMap<String, Item2> getProperties() {
		return this.properties;
	}

	public void setProperties(HashMap<String, Item2> hashMap) {
		this.properties = hashMap;
	}

	public StringList getSection() {
		return this.section;
	}

	public void setSection(StringList stringList) {
		this.section = stringList;
	}

	public static Catalog parse(Node node) throws Exception {
		if (node.getLocalName().equals(keys[2])) {
			Catalog catalog = new Catalog();
			catalog.setNode(node);
			NodeList nodeList = node.getChildNodes();
			int n = 0;
			while (n < nodeList.getLength()) {
				String localName = nodeList.item(n).getLocalName();
				if (localName != null) {
					localName = nodeList.item(n).getLocalName();
					// Only grandchildren with the entry tag become Item2 objects, and other
					// grandchildren are skipped.
					if (localName.equals(keys[0])) {
						HashMap hashMap = new HashMap();
						NodeList nodeList2 = nodeList.item(n).getChildNodes();
						int childIndex = 0;
						while (childIndex < nodeList2.getLength()) {
							Node child = nodeList2.item(childIndex);
							String childName = child.getLocalName();
							if (childName != null) {
								childName = child.getLocalName();
								if (childName.equals(keys[5])) {
									Item2 item = Item2.parse(child);
									// put overwrites, so when two items share the same getSixth()
									// value, the later one in document order is kept.
									hashMap.put(item.getSixth(), item);
								}
							}
							++childIndex;
						}
						catalog.setProperties(hashMap);
					}
					// This test is not an else branch, so it also runs when the map test above has
					// already matched the same child.
					if ((nodeList.item(n).getLocalName().equals(keys[6]) ? 1 : 0) != 0) {
						catalog.setSection(StringList.parse(nodeList.item(n)));
					}
				}
				++n;
			}
			return catalog;
		}
		// Any other element name ends parsing here, and no Catalog is returned.
		throw new XmlException(keys[3]);
	}
}
