/*
 * Converts between an XML element and a list of ListItem objects. The static initializer first
 * fills listStrings and sets listTag to its first entry. read then collects a ListItem from every
 * child element named by the third string. serialize writes the leading text built from the second
 * string, appends each item's bytes in list order, and finishes with listTag. A ListItem passed to
 * the ItemList constructor seeds each new instance.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ListElement extends ItemList<ListItem> {

	public static final String listTag;
	private static final String[] listStrings;

	// decodes the string table; every chunk after the first starts with its length
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int total = data.length();
		int chunk = 9;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			boolean check = chars.length > 1;
			while (!check || j < chars.length) {
				int key;
				switch (j % 7) {
					case 0:
						key = 119;
						break;
					case 1:
						key = 108;
						break;
					case 2:
						key = 94;
						break;
					case 3:
						key = 70;
						break;
					case 4:
						key = 33;
						break;
					case 5:
						key = 59;
						break;
					default:
						key = 85;
						break;
				}
				// The key for each character depends on its position modulo 7, combined with a
				// fixed operand, so the key pattern repeats every seven characters.
				chars[j] = (char) (chars[j] ^ (2 ^ key));
				j++;
				check = true;
			}
			// Slot 0 becomes listTag and is the tag written after the items, slot 1 builds the
			// leading text, and slot 2 names the accepted child elements.
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) >= total) {
				break;
			}
			chunk = data.charAt(pos);
		}
		listStrings = decoded;
		listTag = listStrings[0];
	}

	public ListElement() {
		super(new ListItem());
	}
	
	public byte[] serialize(String charset, String parentTag, String wseNamespace) {
		NodeBase[] scout = RegistryElement.getRegistry();
		XmlWriter xmlw = new XmlWriter(parentTag, wseNamespace);
		// The charset argument is used only as a string prefix, here and in the closing tag.
		xmlw.writeText(charset + listStrings[1], valid);
		// without a registry the first item is written before the size is checked
		boolean qwe = scout != null;
		for (int i = 0; ; i++) {
			if (qwe && i >= items.size()) {
				// With a registry, this branch returns as soon as every item has been written. An
				// empty list therefore gives the leading text followed directly by this tag.
				xmlw.writeOpenTag(charset + listStrings[0]);
				if (scout != null) {
					return xmlw.getOutput();
				}
			}
			// Items serialize themselves with the same prefix and namespace. A null parentTag
			// reaches them as the text "null".
			xmlw.writeRawBytes(items.get(i).serialize(charset, String.valueOf(parentTag), wseNamespace));
			qwe = true;
		}
	}

	public static ListElement read(Node node, int index) throws XmlEngineException {
		NodeBase[] sigma = RegistryElement.getRegistry();
		ListElement obtain = new ListElement();
		obtain.setNode(node);
		obtain.setIndex(index);
		NodeList nl = node.getChildNodes();
		// without a registry the child count is not checked
		for (int i = 0; sigma == null || i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			// Non-element nodes such as whitespace text have no local name and are passed over.
			if (localName == null && sigma != null) {
				continue;
			}
			// Elements with any other local name are ignored rather than rejected.
			if (localName.equals(listStrings[2])) {
				// Each parsed item shares the list's index.
				ListItem item = ListItem.parse(nl.item(i), index);
				obtain.items.add(item);
			}
		}
		return obtain;
	}

}
