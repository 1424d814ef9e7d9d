/*
 * Builds a Document2 model from a DOM element by dispatching each direct child on its local name.
 * Children go to StringPairMapReader, Options2, Catalog or StringMapReader, and each result is
 * stored through a setter. One child tag marks a container whose matching children are parsed into
 * Document4 items. Tag names and the error message come from a table decoded in the static block
 * before any parse call. A repeated child of the same kind overwrites the earlier result, except
 * items, which accumulate.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends AbstractXmlNode {
	public static final String ROOT_TAG;
	private Catalog catalog;
	private StringPairMapReader meta;
	private Options2 settings;
	private StringMapReader layout;
	/**
	 * parse fills one list and shares it across every items container child, so items from several
	 * containers accumulate together.
	 */
	private ArrayList<Document4> items = new ArrayList<>();
	private static final String[] TAG_NAMES;

	static {
		// decode the string table, which is stored in two parts with different seeds
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0011';
		int offset = -1;
		int seed = 91;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			// a chunk of one character or less still decodes position 0
			boolean forceFirst = chars.length <= 1;
			while (forceFirst || index < chars.length) {
				forceFirst = false;
				int key;
				// The mask is seed XOR key. For example, seed 91 at position 0 (key 115) gives 91
				// ^ 115 = 40.
				switch (index % 7) {
					case 0:
						key = 115;
						break;
					case 1:
						key = 82;
						break;
					case 2:
						key = 90;
						break;
					case 3:
						key = 82;
						break;
					case 4:
						key = 77;
						break;
					case 5:
						key = 116;
						break;
					default:
						key = 10;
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
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '+';
			offset = -1;
			seed = 125;
			secondPart = true;
		}
		TAG_NAMES = decoded;
		ROOT_TAG = TAG_NAMES[1];
	}

	public Catalog getCatalog() {
		return this.catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public StringPairMapReader getMeta() {
		return this.meta;
	}

	public void setMeta(StringPairMapReader stringPairMapReader) {
		this.meta = stringPairMapReader;
	}

	public Options2 getSettings() {
		return this.settings;
	}

	public void setSettings(Options2 options) {
		this.settings = options;
	}

	public StringMapReader getLayout() {
		return this.layout;
	}

	public void setLayout(StringMapReader layout) {
		this.layout = layout;
	}

	public ArrayList<Document4> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<Document4> items) {
		this.items = items;
	}

	public static Document2 parse(Node node) throws Exception {
		Document2 document = new Document2();
		boolean flag = Flags.isSet();
		ArrayList<Document4> items = new ArrayList<>();

		// Without the flag the element must carry the expected tag name, or parsing stops with an
		// XmlException.
		if (!flag && !node.getLocalName().equals(TAG_NAMES[3])) {
			throw new XmlException(TAG_NAMES[7]);
		}

		NodeList children = node.getChildNodes();
		int index = 0;
		while (index < children.getLength()) {
			String localName = children.item(index).getLocalName();
			// On the normal path this labelled loop runs once per child. Each break ends handling
			// of the current child, so the child is tested against the tag names in order and the
			// first hit wins.
			scan:
			while (true) {
				if (!flag) {
					// Nodes without a local name, such as text or comment nodes, are skipped.
					if (localName == null) {
						break;
					}
					localName = children.item(index).getLocalName();

					if (localName.equals(TAG_NAMES[5])) {
						StringPairMapReader stringPairMapReader = StringPairMapReader.parse(children.item(index));
						document.setMeta(stringPairMapReader);
						break;
					}

					if (children.item(index).getLocalName().equals(TAG_NAMES[4])) {
						Options2 options = Options2.parse(children.item(index));
						document.setSettings(options);
						break;
					}

					if (children.item(index).getLocalName().equals(TAG_NAMES[2])) {
						Catalog catalog = Catalog.parse(children.item(index));
						document.setCatalog(catalog);
						break;
					}

					if (children.item(index).getLocalName().equals(TAG_NAMES[0])) {
						StringMapReader stringMapReader = StringMapReader.parse(children.item(index));
						document.setLayout(stringMapReader);
						break;
					}

					// Only a child with the items tag falls through to the item loop; any other
					// tag is ignored.
					if (!children.item(index).getLocalName().equals(TAG_NAMES[8])) {
						break;
					}
				} else if (!localName.equals(TAG_NAMES[5])) {
					break;
				}

				// Children of the items container that carry the item tag are parsed as Document4
				// in document order; all others are skipped.
				NodeList itemNodes = children.item(index).getChildNodes();
				int itemIndex = 0;
				while (itemIndex < itemNodes.getLength()) {
					localName = itemNodes.item(itemIndex).getLocalName();
					if (flag) {
						continue scan;
					}

					if (localName != null) {
						localName = itemNodes.item(itemIndex).getLocalName();
						if (localName.equals(TAG_NAMES[6])) {
							items.add(Document4.parse(itemNodes.item(itemIndex)));
						}
					}
					itemIndex++;
				}

				// setItems is handed the same list each time, so a later container appends to
				// earlier results rather than replacing them.
				document.setItems(items);
				break;
			}
			index++;
			// With the flag set, parsing returns after the first child.
			if (flag) {
				return document;
			}
		}

		return document;
	}
}
