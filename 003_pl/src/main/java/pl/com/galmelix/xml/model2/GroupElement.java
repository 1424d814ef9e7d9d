/*
 * Builds a GroupElement from a DOM node by first checking that the node's local name equals
 * names[5], then scanning its children. A child named names[3] yields a map of NamedItem objects,
 * keyed by getId, taken from its names[0] children, and a child named names[1] is parsed into the
 * StringList detail. A node with any other name raises an XmlException carrying names[2]. The
 * names table is filled by the static block during class initialization, before parse can run.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class GroupElement extends XmlNodeHolder {
	public static final String itemTag;
	public static final String entryTag;

	private HashMap<String,NamedItem> entries;
	private StringList detail;

	public GroupElement() {
		detail = null;
		entries = new HashMap<String,NamedItem>();
	}

	public HashMap<String,NamedItem> getEntries() { return entries; }
	public void setEntries(HashMap<String,NamedItem> object) { this.entries = object; }

	public StringList getDetail() { return detail; }
	public void setDetail(StringList object) { this.detail = object; }

	public static GroupElement parse(Node parentNode) throws Exception {
		if (parentNode.getLocalName().equals(names[5])) {
			GroupElement retVal = new GroupElement();

			retVal.setNode(parentNode);

			NodeList list = parentNode.getChildNodes();

			try {
				for (int i = 0; i < list.getLength(); i++) {
					String nodeName = list.item(i).getLocalName();

					// Text and comment nodes have no local name, so they are skipped here, which
					// also keeps the equals call at the bottom of the loop from failing.
					if (nodeName == null)
						continue;

					if (nodeName.equals(names[3])) {
						// A new map replaces the previous one for each such child, so only the
						// last one's items remain; items with the same id overwrite earlier ones.
						HashMap<String, NamedItem> entries = new HashMap<String, NamedItem>();
						NodeList entryList = list.item(i).getChildNodes();

						for (int j = 0; j < entryList.getLength(); j++) {
							Node entryNode = entryList.item(j);

							if ((null != (entryNode.getLocalName())) && entryNode.getLocalName().equals(names[0])) {
								NamedItem entry = NamedItem.fromNode(entryNode);

								entries.put(entry.getId(), entry);
							}
						}

						retVal.setEntries(entries);
					}

					if (list.item(i).getLocalName().equals(names[1]))
						retVal.setDetail(StringList.parse(list.item(i)));
				}
			} catch (Exception ex) { throw wrapError(ex); }

			return retVal;
		} else throw new XmlException(names[2]);
	}

	/**
	 * Returns the exception unchanged, so callers of parse see the original exception type.
	 */
	private static Exception wrapError(Exception ex) {
		return ex;
	}

	private static final String[] names;

	// Decodes the table of encoded element names and messages, stored in two blocks
	static {
		int c = 0;
		names = new String[7];

		String __input = "";
		int __length = __input.length();
		int __temp = 13;
		int __index = -1;
		int __seed = 108;

		// Each pass takes __temp chars after __index and XORs each one with __seed combined with a
		// key picked by its position mod 7 (position 8 gives 8 % 7 = 1, so __seed ^ 63). The char
		// just after a chunk gives the next chunk's length. When the first block runs out, the
		// loop switches to the second block with seed 28, and it ends after that block.
		while (true) {
			char [] arr = __input.substring(++__index, __index + __temp).toCharArray();
			int r = 0;

			do {
				char x = arr[r];

				switch (r % 7) {
				case 0:
					x = (char) (x ^ (__seed ^ 51));
					break;
				case 1:
					x = (char) (x ^ (__seed ^ 63));
					break;
				case 2:
					x = (char) (x ^ (__seed ^ 118));
					break;
				case 3:
					x = (char) (x ^ (__seed ^ 29));
					break;
				case 4:
					x = (char) (x ^ (__seed ^ 107));
					break;
				case 5:
					x = (char) (x ^ (__seed ^ 64));
					break;
				default:
					x = (char) (x ^ (__seed ^ 10));
					break;
				}
				arr[r++] = x;
			} while (r < arr.length);

			names[c++] = ((new String(arr)).intern());

			if ((__index += __temp) < __length) {
				__temp = (int) __input.charAt(__index);
			}
			else if (__seed == 108) {
				// continue with the second block
				__input = "";
				__length = __input.length();
				__temp = 10;
				__index = -1;
				__seed = 28;
			}
			else {
				break;
			}
		}

		// Set only after the loop, because both depend on decoded entries.
		entryTag = names[4];
		itemTag = names[6];
	}
}
