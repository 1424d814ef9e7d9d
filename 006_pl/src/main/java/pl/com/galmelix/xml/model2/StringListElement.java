package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.XmlEntry;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class StringListElement extends XmlNodeBase {
	public static final String label;

	private ArrayList<String> items;

	private static final String strings[];

	// decodes the string table from two blocks of length-prefixed entries
	static {
		String strings_encrypted[] = new String[4];
		byte strings_encryption_index = (byte) 0;
		String strings_block = "";
		int strings_block_size = strings_block.length();
		int strings_block_index = -1;
		char strings_block_offset = '\u0003';
		char strings_magic_key = (char) 64;
		boolean found_by_label = false;
		while (true) {
			strings_block_index++;
			char v[] = strings_block.substring(strings_block_index,
					strings_block_index + strings_block_offset).toCharArray();
			int xx = 0;
			// the first character is always decoded
			do {
				v[xx] = (char) (v[xx] ^ (strings_magic_key ^ switch (xx % 7) {
				case 0:
					yield 52;
				case 1:
					yield 64;
				case 2:
					yield 51;
				case 3:
					yield 104;
				case 4:
					yield 99;
				case 5:
					yield 7;
				default:
					yield 8;
				}));
				xx++;
			} while (xx < v.length);
			String s = new String(v).intern();
			strings_encrypted[strings_encryption_index++] = s;
			if ((strings_block_index += strings_block_offset) < strings_block_size) {
				strings_block_offset = strings_block.charAt(strings_block_index);
			} else if (!found_by_label) {
				found_by_label = true;
				strings_block = "";
				strings_block_size = strings_block.length();
				strings_block_offset = '5';
				strings_block_index = -1;
				strings_magic_key = (char) 114;
			} else {
				break;
			}
		}
		strings = strings_encrypted;
		label = strings[3];
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public static StringListElement parse(Node node) throws Exception {
		XmlNodeBase[] guard = XmlNodeBase.getRegistry();
		{
			if (node.getLocalName().equals(strings[1])) {
				StringListElement result = new StringListElement();
				ArrayList<String> items = new ArrayList<String>();
				NodeList nodes = node.getChildNodes();
				for (int x = 0; x < nodes.getLength(); x++) {
					Node n = nodes.item(x);
					// without the node table the element is returned without its items
					if (guard == null)
						return result;
					if (n.getLocalName() != null
							&& n.getLocalName().equals(strings[0])) {
						String item = XmlEntry.fromNode(n).getValue();
						items.add(item);
					}
				}
				result.setItems(items);
				return result;
			} else
				throw new XmlException(strings[2]);
		}
	}
}
