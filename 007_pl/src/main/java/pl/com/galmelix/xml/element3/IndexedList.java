package pl.com.galmelix.xml.element3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class IndexedList extends XmlNodeBase {
	public static final String tagName;

	private ArrayList<ColorEntry> entries = new ArrayList<ColorEntry>();
	private HashMap<String, LinkedList<String>> index2 = new HashMap<String, LinkedList<String>>();

	private static final String[] strings;

	// Decodes the string table: each segment of the encoded text is XOR-ed with a
	// per-text key combined with a seven-value rotating key.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = '\u0014';
		int pos = -1;
		int key = 110;
		boolean lastText = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int rotating;
				switch (j % 7) {
				case 0:
					rotating = 119;
					break;
				case 1:
					rotating = 109;
					break;
				case 2:
					rotating = 37;
					break;
				case 3:
					rotating = 38;
					break;
				case 4:
					rotating = 112;
					break;
				case 5:
					rotating = 117;
					break;
				default:
					rotating = 105;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ rotating));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < encodedLength) {
				// the next segment's length is stored in front of it
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (lastText)
				break;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0003';
			pos = -1;
			key = 126;
			lastText = true;
		}
		strings = decoded;
		tagName = strings[1];
	}

	public ArrayList<ColorEntry> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<ColorEntry> entries) {
		this.entries = entries;
	}

	public HashMap<String, LinkedList<String>> getIndex2() {
		return index2;
	}

	public void setIndex(HashMap<String, LinkedList<String>> index2) {
		this.index2 = index2;
	}

	public static IndexedList parse(Node node) throws Exception {
		String[] flags = ColorEntry.getFlags();
		if (!node.getLocalName().equals(strings[0]))
			throw new XmlException(strings[3]);
		Node item;
		IndexedList il = new IndexedList();
		HashMap<String, LinkedList<String>> index = new HashMap<String, LinkedList<String>>();
		ArrayList<ColorEntry> myItems = new ArrayList<ColorEntry>();
		NodeList list = node.getChildNodes();

		for (int i = 0; flags != null && i < list.getLength(); i++) {
			item = list.item(i);
			if (item.getLocalName() == null || !item.getLocalName().equals(strings[2]))
				continue;
			myItems.add(ColorEntry.fromNode(item));
		}

		il.setEntries(myItems);

		for (int i = 0; flags != null && i < myItems.size(); i++) {
			ColorEntry entry = myItems.get(i);
			String key = entry.getKey();
			LinkedList<String> content;
			if (index.containsKey(key))
				content = (LinkedList) index.get(key);
			else {
				content = new LinkedList<String>();
			}

			content.add(entry.getValue());
			index.put(key, content);
		}

		il.setIndex(index);

		return il;
	}
}
