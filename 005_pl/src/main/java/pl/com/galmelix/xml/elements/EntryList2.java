/*
 * Reads a list of text entries from a DOM element and writes it back as XML bytes. fromNode
 * collects, in document order, every child whose local name matches one entry of the name table
 * filled by the static initializer, and parses each one with TextElement2.fromNode. toBytes writes
 * a prefixed line, then each entry's own serialized bytes, then a tag named listName.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class EntryList2 extends XmlNodeBase {

	static private final String[] names;

	static {
		// decodes the element names used by this class
		String[] names2 = new String[4];
		int nameIndex = 0;
		String temp = "";
		int l = temp.length();
		int ofs = -1;
		int step = 8;
		int key = 120;
		boolean secondPart = false;
		// Same decoding loop as in the other element classes: a per-character XOR with the key and
		// a constant chosen by position, segment lengths read from the source itself, and one
		// second pass with its own step and key.
		while (true) {
			ofs++;
			char[] chars = temp.substring(ofs, ofs + step).toCharArray();
			int n = chars.length;
			int index = 0;
			do {
				char c = chars[index];
				switch (index % 7) {
					case 0:
						c ^= key ^ 46;
						break;
					case 1:
						c ^= key ^ 124;
						break;
					case 2:
						c ^= key ^ 52;
						break;
					case 3:
						c ^= key ^ 9;
						break;
					case 4:
						c ^= key ^ 39;
						break;
					case 5:
						c ^= key ^ 61;
						break;
					default:
						c ^= key ^ 50;
						break;
				}
				chars[index] = c;
				index++;
			} while (index < n);

			String clearTxt = new String(chars).intern();
			names2[nameIndex++] = clearTxt;
			ofs += step;
			if (ofs < l) {
				step = temp.charAt(ofs);
				continue;
			}
			if (secondPart) {
				break;
			}
			step = 8;
			ofs = -1;
			temp = "";
			l = temp.length();
			key = 62;
			secondPart = true;
		}
		names = names2;
		listName = names[0];
	}

	public static final String listName;

	private ArrayList<TextElement2> entries;

	public ArrayList<TextElement2> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<TextElement2> entries) {
		this.entries = entries;
	}

	public static EntryList2 fromNode(Node currentNode) throws Exception {
		// Only a node with no local name is rejected. Any named element is accepted whatever its
		// name, and a node with no matching children yields an empty, non-null list.
		if (currentNode.getLocalName() != null) {
			EntryList2 entryNames = new EntryList2();
			var entries = new ArrayList<TextElement2>();
			
			NodeList optionNodes = currentNode.getChildNodes();
			int m = 0;
			while (m < optionNodes.getLength()) {
				String entryName = optionNodes.item(m).getLocalName();
				if (entryName != null && entryName.equals(names[3])) {
					Node optionNode = optionNodes.item(m);
					
					entries.add(TextElement2.fromNode(optionNode));
				}
				m++;
			}
			entryNames.setEntries(entries);
			return entryNames;
		} else {
			throw new XmlException(names[1]);
		}
	}

	public byte[] toBytes(String eol, String indent) {
		XmlWriter resultBuilder = new XmlWriter(eol, indent);
		resultBuilder.writePrefixed(names[2], valid);

		// Iterates entries directly, so entries must already be set, as fromNode always does.
		for (var entry : entries) {
			resultBuilder.writeRawBytes(entry.serialize(eol, indent));
		}
		resultBuilder.writeOpenTag(listName);

		return resultBuilder.getOutput();
	}

}
