/*
 * Turns an XML element into a list of strings, one for each matching child element, taken from
 * that child's first child node value. parse checks the element name, then walks the direct
 * children in document order. If Flags.checkAlt() is true, it instead returns the object with the
 * empty list the constructor created. The element name, the child name and the error text come
 * from the TEXTS table filled by the static initializer.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class StringList extends AbstractXmlNode  {

	public static final String TAG_NAME;

	private static final String[] TEXTS;

	private ArrayList<String> items;

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public StringList() {
		// Starts with an empty list, so getItems is not null even when parse returns early.
		this.items = new ArrayList<String>();
	}

	/**
	 * Parse this element
	 */
	public static StringList parse(Node node) throws Exception {
		boolean checkValidity = Flags.checkAlt();

		// The element is matched against slot 1 of the table; any other name ends in an
		// XmlException with slot 2 as its text.
		if (node.getLocalName().equals(TEXTS[1])) {

			StringList result = new StringList();

			ArrayList<String> str_list = new ArrayList<String>();

			NodeList list = node.getChildNodes();
			// An element with no children skips the loop entirely and still gets a fresh empty
			// list through setItems.
			for (int itemIndex = 0; itemIndex < list.getLength(); itemIndex++) {
				// with the flag set the children are not read
				if (checkValidity)
					return result;

				String itemTagName = list.item(itemIndex).getLocalName();

				// Only children named by slot 0 count; nodes with no local name, such as text, are
				// passed over.
				if (itemTagName != null && itemTagName.equals(TEXTS[0])) {
					// Each matching child must have at least one child node; that node's value is
					// appended in document order, and duplicates are kept, so two children with
					// the same text give two equal entries.
					String str_value = list.item(itemIndex).getChildNodes().item(0).getNodeValue();
					str_list.add(str_value);
				}
			}
			// The collected list replaces the constructor's list only after every child has been
			// examined.
			result.setItems(str_list);
			return result;
		}
		else {
			throw new XmlException(TEXTS[2]);
		}
	}
	 static {
		// Fills the four-slot TEXTS table at class load; TAG_NAME is read from slot 3 when it
		// ends.
		String[] strings = new String[4];
		int count = 0;
		int key;
		String string = "";
		String chr;
		int i = string.length();
		int index = -1;
		char chrLen = '\003';
		label1:
		while (true) {
			index++;
			key = (int)59;
			chr = string.substring(index, index + chrLen);
			int j = -1;
			while (true) {
				String string2 = chr;
				char s[] = string2.toCharArray();
				int chrsLen = s.length;
				int m = 0;
				boolean wHead = (chrsLen > 1);
				while (true) {
					if (wHead) {
						if (chrsLen <= m) {
							String s2 = new String(s);
							s2 = s2.intern();
							switch (j) {
								default:
									strings[count++] = s2;
									index += chrLen;
									if (index >= i) {
										string = "";
										i = string.length();
										index = -1;
										chrLen = (char)46;
										break;
									}
									chrLen = string.charAt(index);
									continue label1;
								case 0:
									strings[count++] = s2;
									index += chrLen;
									if (index >= i) {
										break label1;
									}
									chrLen = string.charAt(index);
									break;
							}
							key = (int)79;
							index++;
							chr = string.substring(index, index + chrLen);
							j = 0;
							break;
						}
						wHead = false;
					} else {
						int key2 = key;
						char s2[] = s;
						for (int m2 = m;;) {
							char cs = s2[m2];
							switch (m % 7) {
								default:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'H'));
									break;
								case 0:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'C'));
									break;
								case 1:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'d'));
									break;
								case 2:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'O'));
									break;
								case 3:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'['));
									break;
								case 4:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'\020'));
									break;
								case 5:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'='));
									break;
							}
							m++;
							if (key == 0) {
								key2 = key;
								s2 = s;
								m2 = key;
							} else {
								wHead = true;
								break;
							}
						}
					}
				}
			}
		}

		TEXTS = strings;

		TAG_NAME = TEXTS[3];
	}

}
