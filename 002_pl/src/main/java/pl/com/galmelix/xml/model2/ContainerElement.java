/*
 * Builds a ContainerElement from a DOM node, using a string table that the static block unpacks
 * once for its tag names, matched child names and error message. The parse method checks the
 * node's own local name and then walks its children. What it reads depends on whether
 * Attribute.getElements() returns null: it fills either the StringList child alone, or a
 * keyword-to-BookEntry map plus the child.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class ContainerElement extends XmlElement {
	public static final String tagName;
	public static final String childName;
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 15;
		int base = 122;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			// Each pass takes the next chunkLength characters. The increment before it starts the
			// first pass at 0 and steps past each later chunk's length prefix.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 1;
					break;
				case 4:
					key = 85;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 24;
					break;
				}
				// Each character is XORed with base ^ key, where key cycles through seven values
				// by index % 7. At index 9, for example, 9 % 7 = 2 selects 16.
				chars[index] = (char) (chars[index] ^ (base ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				// each following chunk is prefixed by its length
				chunkLength = packed.charAt(position);
				continue;
			}
			// The lastPart flag limits the loop to two literals, ending it once the second runs
			// out.
			if (lastPart) {
				break;
			}
			// the remaining strings come from a second packed literal
			packed = "";
			packedLength = "".length();
			chunkLength = 10;
			position = -1;
			base = 101;
			lastPart = true;
		}
		strings = decoded;
		tagName = strings[5];
		childName = strings[2];
	}

	/**
	 * Holds the keyword-to-entry map that parse replaces wholesale for each matching child; it
	 * never merges into an earlier map.
	 */
	private HashMap<String, BookEntry> entries = new HashMap();

	public HashMap<String, BookEntry> getEntries() {
		return this.entries;
	}

	public void setEntries(HashMap<String, BookEntry> entries) {
		this.entries = entries;
	}

	private StringList child = null;

	public StringList getChild() {
		return this.child;
	}

	public void setChild(StringList child) {
		this.child = child;
	}

	public static ContainerElement parse(Node n) throws Exception {
		XmlElement[] elements = Attribute.getElements();
		if (n.getLocalName().equals(strings[1])) {
			ContainerElement e = new ContainerElement();
			e.setNode(n);

			NodeList children = n.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				String localName = children.item(i).getLocalName();
				// When getElements() is null, only the first child is examined, because the loop
				// breaks after one pass.
				if (elements == null) {
					if (localName.equals(strings[0])) {
						e.setChild(StringList.parse(children.item(i)));
					}
				} else if (localName != null) {
					if (localName.equals(strings[0])) {
						// A fresh map is made for each matching child, so a later match replaces
						// earlier entries. Within one child, a repeated keyword keeps the last
						// BookEntry.
						HashMap<String, BookEntry> entries = new HashMap();
						NodeList childEntries = children.item(i).getChildNodes();
						for (int j = 0; j < childEntries.getLength(); j++) {
							Node node = childEntries.item(j);
							String entryName = node.getLocalName();
							// Text and other non-element nodes have a null local name and are
							// skipped here.
							if (entryName != null && entryName.equals(strings[6])) {
								BookEntry entry = BookEntry.fromNode(node);
								entries.put(entry.getKeyword(), entry);
							}
						}
						e.setEntries(entries);
					}
					// This test runs independently of the one above, so a later matching child
					// overwrites an earlier StringList.
					if (children.item(i).getLocalName().equals(strings[3])) {
						e.setChild(StringList.parse(children.item(i)));
					}
				}
				i++;
				if (elements == null) {
					break;
				}
			}
			return e;
		}
		// Any node whose local name does not match fails here, with a message from the table.
		throw new XmlException(strings[4]);
	}
}
