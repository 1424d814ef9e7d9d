package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.XmlEntry;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class EntryMap extends XmlNodeBase {
	private static final String[] names = new String[4];
	static {
		// decode the packed string table, block by block
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int index = -1;
		int key = 9;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] letters = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: mask = 10; break;
					case 1: mask = 85; break;
					case 2: mask = 37; break;
					case 3: mask = 67; break;
					case 4: mask = 94; break;
					case 5: mask = 125; break;
					default: mask = 31; break;
				}
				letters[pos] = (char) (letters[pos] ^ (key ^ mask));
				pos++;
			} while (pos < letters.length);
			names[count++] = new String(letters).intern();
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second block uses its own key
			data = "";
			dataLength = "".length();
			chunkLength = '\u0011';
			index = -1;
			key = 110;
			lastPart = true;
		}
		entryTag = names[2];
	}

	public  HashMap<String,String> getEntries() {
		return entries;
	}

	public  void setEntries(HashMap<String,String> entries) {
		this.entries = entries;
	}

	public  static EntryMap fromNode(Node node) throws Exception {
		XmlNodeBase[] marks = XmlNodeBase.getRegistry();
		try {
		if(node.getLocalName().equals(names[1])){
			EntryMap map = new EntryMap();
			HashMap<String,String> entries = new HashMap<>();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); ++i) {
				Node child = children.item(i);
				if (marks == null) {
					return map;
				}
				String name = child.getLocalName();
				if (name != null && name.equals(names[0])) {
					XmlEntry e = XmlEntry.fromNode(child);
					entries.put(e.getKey(), e.getValue());
				}
			}
			map.setEntries(entries);
			return map;
		} else {
			throw new XmlException(names[3]);
		}
		} catch( Exception e)
		{
			throw unwrap(e);
		}


	}
	private static Exception unwrap(Exception e)
	{
		return e;
	}

	private HashMap<String, String> entries = new HashMap<String, String>();

	public static final String entryTag;
}
