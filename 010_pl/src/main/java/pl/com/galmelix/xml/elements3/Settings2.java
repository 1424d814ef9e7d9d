/*
 * Builds a Settings2 from a DOM element whose local name must match keys[6], and throws
 * XmlException otherwise. parse hands each recognized child to its own parser:
 * AttributeMapParser.fromNode, AttributeMap.parseAttributes, Catalog.parse or
 * StringMapParser.fromNode. It also collects ResourceElement entries from a list child. Keys are
 * decoded once in the static block before any parse call, and fields for absent children stay
 * null.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Settings2 extends XmlNodeBase {

	public static final String ROOT;

	/**
	 * Empty until parse finds the list child, and then it is replaced by the list parse built.
	 */
	private ArrayList<ResourceElement> items = new ArrayList();
	private Catalog catalog;
	private AttributeMapParser group;
	private AttributeMap link;
	private StringMapParser note;
	private static final String[] keys;

	static {
		// Decode the string table, stored in two parts
		String[] arrstring = new String[9];
		int n = 0;
		String string = "";
		int n2 = "".length();
		char c = '\t';
		int n3 = -1;
		// The XOR constant differs per pass: 17 for the first chunk set and 120 for the second.
		int n4 = 17;
		boolean bl = false;
		while (true) {
			++n3;
			char[] arrc = string.substring(n3, n3 + c).toCharArray();
			int n5 = 0;
			do {
				int n6;
				switch (n5 % 7) {
					case 0:
						n6 = 23;
						break;
					case 1:
						n6 = 91;
						break;
					case 2:
						n6 = 106;
						break;
					case 3:
						n6 = 79;
						break;
					case 4:
						n6 = 127;
						break;
					case 5:
						n6 = 13;
						break;
					default:
						n6 = 100;
						break;
				}
				// Each char is XORed with n4 XOR a value that cycles through seven entries by
				// position.
				arrc[n5] = (char) (arrc[n5] ^ (n4 ^ n6));
				++n5;
			} while (n5 < arrc.length);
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
			c = '\f';
			n3 = -1;
			n4 = 120;
		}
		keys = arrstring;
		ROOT = Settings2.keys[3];
	}

	public Settings2() {
	}

	public Catalog getCatalog() {
		return this.catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public AttributeMapParser getGroup() {
		return this.group;
	}

	public void setGroup(AttributeMapParser attributeMapParser) {
		this.group = attributeMapParser;
	}

	public AttributeMap getLink() {
		return this.link;
	}

	public void setLink(AttributeMap attributeMap) {
		this.link = attributeMap;
	}

	public StringMapParser getNote() {
		return this.note;
	}

	public void setNote(StringMapParser stringMapParser) {
		this.note = stringMapParser;
	}

	public ArrayList<ResourceElement> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<ResourceElement> arrayList) {
		this.items = arrayList;
	}

	public static Settings2 parse(Node node) throws Exception {
		NodeList nodeList;
		Settings2 settings2 = new Settings2();
		// One list is shared by every list child, so entries from repeated list children add up in
		// order instead of replacing each other.
		ArrayList arrayList = new ArrayList();
		if (node.getLocalName().equals(keys[6])) {
			String string;
			nodeList = node.getChildNodes();
			int n = 0;
			while (n < nodeList.getLength()) {
				string = nodeList.item(n).getLocalName();
				if (string != null) {
					// The if/else chain sends each child to at most one parser. A repeated child
					// of the same kind calls the setter again, so the last one wins.
					if (string.equals(keys[1])) {
						settings2.setGroup(AttributeMapParser.fromNode(nodeList.item(n)));
					} else if (nodeList.item(n).getLocalName().equals(keys[7])) {
						settings2.setLink(AttributeMap.parseAttributes(nodeList.item(n)));
					} else if (nodeList.item(n).getLocalName().equals(keys[5])) {
						settings2.setCatalog(Catalog.parse(nodeList.item(n)));
					} else if (nodeList.item(n).getLocalName().equals(keys[2])) {
						settings2.setNote(StringMapParser.fromNode(nodeList.item(n)));
					} else if (nodeList.item(n).getLocalName().equals(keys[8])) {
						NodeList nodeList2 = nodeList.item(n).getChildNodes();
						int n2 = 0;
						while (n2 < nodeList2.getLength()) {
							string = nodeList2.item(n2).getLocalName();
							// The null check skips text and comment children, which have no local
							// name.
							if (string != null && string.equals(keys[0])) {
								arrayList.add(ResourceElement.parse(nodeList2.item(n2)));
							}
							++n2;
						}
						settings2.setItems(arrayList);
					}
				}
				++n;
			}
		} else {
			// Thrown before any child is read, so a mismatched root produces no partial result.
			throw new XmlException(keys[4]);
		}
		return settings2;
	}
}
