package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ListElement extends XmlNodeBase {

	public static final String elementName;

	private ArrayList<Summary> items;

	public ListElement() {
	}

	public ArrayList<Summary> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<Summary> items) {
		this.items = items;
	}

	public static ListElement parseNode(Node node) throws Exception {
		if (node.getLocalName() != null) {
			ListElement list = new ListElement();
			ArrayList<Summary> items = new ArrayList<Summary>();

			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); ++i)
				if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(strings[3]))
					items.add(Summary.parse(nodes.item(i)));

			list.setItems(items);
			return list;
		} else {
			throw new XmlException(strings[1]);
		}
	}

	public byte[] toBytes(String tagName, String namespace) {
		XmlWriter writer = new XmlWriter(tagName, namespace);
		writer.writeLine(strings[0], content);

		Iterator<Summary> itemsItem = this.items.iterator();
		while (itemsItem.hasNext()) {
			writer.writeRawBytes(itemsItem.next().toBytes(tagName, namespace));
		}
		writer.writeOpenTag(strings[2]);
		return writer.getOutput();
	}

	private static final String[] strings;

	// Decodes the obfuscated string table: the first part has length 10,
	// every further part is prefixed by its length
	static {
		String[] parts = new String[4];
		int partIdx = 0;
		String code = "";
		int codeLen = code.length();
		char partLen = 10;
		int pos = -1;
		int key = 0x65;
		boolean lastCode = false;
		while (true) {
			pos++;
			char[] chars = code.substring(pos, (pos + partLen)).toCharArray();
			int idx = 0;
			do {
				int mask = key;
				switch (idx % 7) {
					case 0:
						mask ^= 0x1f;
						break;
					case 1:
						mask ^= 0x59;
						break;
					case 2:
						mask ^= 0x41;
						break;
					case 3:
						mask ^= 0x68;
						break;
					case 4:
						mask ^= 0x3e;
						break;
					case 5:
						mask ^= 0x05;
						break;
					default:
						mask ^= 0x78;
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
				partLen = 10;
				pos = -1;
				key = 0x70;
				lastCode = true;
			} else {
				break;
			}
		}
		strings = parts;
		elementName = strings[2];
	}

}
