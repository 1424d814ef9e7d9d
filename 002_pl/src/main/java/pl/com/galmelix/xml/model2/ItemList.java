package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlElement {
	private static final String [] lookupNames;
	private ArrayList<ValueElement2> items;

	public ArrayList<ValueElement2> getItems() {
		return items;
	}

	public void setItems(ArrayList<ValueElement2> items) {
		this.items = items;
	}

	public static final String LIST_TAG;

	/**
	 * Accepts any element node and rejects only a node whose local name is null, by throwing
	 * XmlException. Items keep their document order, and repeated items are all kept.
	 */
	public static ItemList parse(Node node) throws Exception {
		XmlElement[] elements = Attribute.getElements();
		if (node.getLocalName() != null) {
			ItemList obj = new ItemList();
			ArrayList<ValueElement2> list = new ArrayList<ValueElement2>();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// If Attribute.getElements() returned null, the object is returned before setItems
				// runs, so getItems on it returns null.
				if (elements == null) {
					return obj;
				}
				String name = children.item(i).getLocalName();
				if (name != null) {
					name = children.item(i).getLocalName();
					if (name.equals(ItemList.lookupNames[2])) {
						Node node1 = children.item(i);
						ValueElement2 item = ValueElement2
								.parse(node1);
						list.add(item);
					}
				}
			}
			obj.setItems(list);
			return obj;
		} else {
			throw new XmlException(ItemList.lookupNames[0]);
		}
	}

	/**
	 * Both charset arguments go unchanged to the XmlWriter and to every entry's serialize, so the
	 * whole output uses one encoding. An empty items list yields only the prefix and the closing
	 * tag.
	 */
	public byte[] serialize(String ENCODING, String localCharset) {
		XmlWriter wr = new XmlWriter(ENCODING, localCharset);
		XmlElement[] elements = Attribute.getElements();
		wr.writePrefixed(ItemList.lookupNames[3], XmlElement.lineBreak);
		for (ValueElement2 item : items) {
			byte[] subElement = item.serialize(ENCODING, localCharset);
			wr.writeRawBytes(subElement);
			// When Attribute.getElements() is null, output stops after the first entry and no
			// closing tag is written.
			if (elements == null) {
				return wr.getOutput();
			}
		}
		wr.writeOpenTag(ItemList.lookupNames[1]);
		return wr.getOutput();
	}

	static {

		// Decodes the lookup strings: every chunk is XOR-ed with a key
		// and a mask that depends on the character position.
		String[] strs = new String[4];
		int strIdx = 0;

		String cs =
				""
				;
		int mi = cs.length();
		int key = 90;
		char c = 28;
		int m = -1;
		boolean lastPart = false;
		next_chunk : for (;;) {
			m = m + 1;
			char[] keys = cs.substring(m, m + c).toCharArray();
			int ii = 0;
			do {
				int mask;
				switch (ii % 7) {
					case 0 :
						mask = 41;
						break;
					case 1 :
						mask = 89;
						break;
					case 2 :
						mask = 78;
						break;
					case 3 :
						mask = 57;
						break;
					case 4 :
						mask = 114;
						break;
					case 5 :
						mask = 24;
						break;
					default :
						mask = 39;
						break;
				}
				// With key 90 at position 0 the combined mask is 90 ^ 41 = 115; the pattern
				// repeats every seven characters.
				keys[ii] = (char) (keys[ii] ^ (key ^ mask));
				ii = ii + 1;
			} while (ii < keys.length);
			strs[strIdx++] = new String(keys).intern();
			if ((m += c) < mi) {
				c = cs.charAt(m);
				continue next_chunk;
			}
			// A second pass with key 111 and a starting chunk length of 11 follows the first, and
			// then the loop ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			cs = "";
			mi = cs.length();
			key = 111;
			c = 11;
			m = -1;
		}

		lookupNames = strs;
		// LIST_TAG is the same string that serialize writes as its closing tag.
		LIST_TAG = lookupNames[1];

	}

}
