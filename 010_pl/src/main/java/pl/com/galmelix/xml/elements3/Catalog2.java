package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Catalog2 extends XmlNodeBase {
	private StringList layout = null;

	public HashMap<String, Item2> getEntries() {
		return entries;
	}

	public void setEntries(HashMap<String, Item2> entries) {
		this.entries = entries;
	}

	private HashMap<String, Item2> entries = new HashMap<String, Item2>();

	public StringList getLayout() {
		return layout;
	}

	public void setLayout(StringList layout) {
		this.layout = layout;
	}

	static public Catalog2 parse(Node node) throws Exception {
		if (!node.getLocalName().equals(strings[2])) {
			throw (new XmlException(strings[1]));
		}

		Catalog2 catalog = (new Catalog2());
		catalog.setNode(node);

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			}

			Node itemNode = null;
			if (nodeList.item(i).getLocalName().equals(strings[0])) {
				HashMap<String, Item2> itemList = (new HashMap<String, Item2>());
				NodeList itemListNode = nodeList.item(i).getChildNodes();

				for (int j = 0; j < itemListNode.getLength(); ++j) {
					Node keyNode = itemListNode.item(j);
					if (keyNode.getLocalName() == null) {
						continue;
					}

					if (!keyNode.getLocalName().equals(strings[3])) {
						continue;
					}

					Item2 item = Item2.parse(keyNode);
					itemList.put(item.getSixth(), item);
				}

				catalog.setEntries(itemList);
			}

			if (nodeList.item(i).getLocalName().equals(strings[4])) {
				itemNode = (nodeList.item(i));
				catalog.setLayout(StringList.parse(itemNode));
				continue;
			}
		}
		return (catalog);
	}

	public static final String keyName;
	public static final String valueName;

	static private final String[] strings;

	// The string table is stored encoded as two blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000f';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), 97);
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		data = "";
		dataLength = data.length();
		chunkLength = '\u0015';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), 2);
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		strings = decoded;
		keyName = decoded[5];
		valueName = decoded[6];
	}

	static private String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
			case 0:
				mask = 9;
				break;
			case 1:
				mask = 124;
				break;
			case 2:
				mask = 3;
				break;
			case 3:
				mask = 112;
				break;
			case 4:
				mask = 119;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 60;
				break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while (j < chars.length);

		return (new String(chars)).intern();
	}

}
