/*
 * Builds a Catalog model from a DOM element. The static block first fills a table of tag names and
 * messages. parse then checks the element's local name against that table and walks its direct
 * children. A child with one tag name becomes a map of Entry objects keyed by each entry's key; a
 * child with another tag name becomes the root StringList. Both results go through the setters, so
 * the getters return whatever parse or a later setter left.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Catalog extends AbstractXmlNode {
	public static final String TAG_ONE;
	public static final String TAG_TWO;
	private StringList root = null;
	/**
	 * Keyed by Entry.getKey(); parse swaps in a whole new map rather than adding to this one.
	 */
	private HashMap<String, Entry> entries = new HashMap<>();
	private static final String[] TAG_NAMES;

	static {
		// decode the string table, which is stored in two parts with different seeds
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		int seed = 23;
		boolean secondPart = false;
		while (true) {
			offset++;
			// A chunk is the chunkLength characters just after the current offset, and the
			// character right after a chunk gives the next chunk's length.
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			// a chunk of one character or less still decodes position 0
			boolean forceFirst = chars.length <= 1;
			while (forceFirst || index < chars.length) {
				forceFirst = false;
				int key;
				// The key cycles every seven characters and the applied mask is seed XOR key, so
				// with seed 23 position 1 (key 39) is XORed with 48.
				switch (index % 7) {
					case 0:
						key = 13;
						break;
					case 1:
						key = 39;
						break;
					case 2:
						key = 88;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 30;
						break;
					case 5:
						key = 48;
						break;
					default:
						key = 81;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			// When the first part runs out, the state is reset with a new seed and first chunk
			// length, and the loop stops only when the second part runs out.
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\r';
			offset = -1;
			seed = 110;
			secondPart = true;
		}
		TAG_NAMES = decoded;
		// The public constants alias table slots 0 and 3 so other classes can use those names.
		TAG_ONE = TAG_NAMES[0];
		TAG_TWO = TAG_NAMES[3];
	}

	public HashMap<String, Entry> getEntries() {
		return this.entries;
	}

	public void setEntries(HashMap<String, Entry> entries) {
		this.entries = entries;
	}

	public StringList getRoot() {
		return this.root;
	}

	public void setRoot(StringList stringList) {
		this.root = stringList;
	}

	public static Catalog parse(Node node) throws Exception {
		boolean flag = Flags.isSet();
		if (node.getLocalName().equals(TAG_NAMES[6])) {
			Catalog catalog = new Catalog();
			catalog.setNode(node);
			NodeList children = node.getChildNodes();
			int index = 0;
			while (index < children.getLength()) {
				String localName = children.item(index).getLocalName();
				// Children with no local name, such as text nodes, are skipped unless the flag is
				// set.
				if (flag || localName != null) {
					if (!flag) {
						localName = children.item(index).getLocalName();
					}
					boolean matches = localName.equals(TAG_NAMES[1]);
					if (!flag) {
						if (matches) {
							// A fresh map is built for each matching child, so if several exist
							// only the last one's entries remain; within one child a repeated key
							// keeps the later Entry.
							HashMap<String, Entry> entries = new HashMap<>();
							NodeList entryNodes = children.item(index).getChildNodes();
							int entryIndex = 0;
							while (entryIndex < entryNodes.getLength()) {
								Node entryNode = entryNodes.item(entryIndex);
								String entryName = entryNode.getLocalName();
								if (entryName != null) {
									entryName = entryNode.getLocalName();
									if (entryName.equals(TAG_NAMES[5])) {
										Entry entry = Entry.parse(entryNode);
										entries.put(entry.getKey(), entry);
									}
								}
								entryIndex++;
							}
							catalog.setEntries(entries);
						}
						// matches is reused to test the second tag name, whose child is parsed
						// into the root StringList.
						matches = children.item(index).getLocalName().equals(TAG_NAMES[2]);
					}
					if (matches) {
						catalog.setRoot(StringList.fromNode(children.item(index)));
					}
				}
				index++;
				// With the flag set only the first child is examined.
				if (flag) {
					break;
				}
			}
			return catalog;
		}

		// Reached when the element's local name does not match the expected tag.
		throw new XmlException(TAG_NAMES[4]);
	}
}
