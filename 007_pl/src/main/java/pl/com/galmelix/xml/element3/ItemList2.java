/*
 * Reads an XML element's child elements into a list of TextElement items and writes them back out
 * as bytes. parse keeps only children whose local name matches one table entry and hands each to
 * TextElement.parse in document order. toBytes writes a prefixed lead-in, then each item's
 * serialized bytes in list order, then an element named tagName. The static block builds the
 * string table that supplies these names, and it runs at class initialisation, before either
 * method.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList2 extends XmlNodeBase {
	public static final String tagName;

	private ArrayList<TextElement> items;

	private static final String[] strings;

	// Decodes the string table: each segment of the encoded text is XOR-ed with a
	// per-text key combined with a seven-value rotating key.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = '\n';
		int pos = -1;
		int key = 100;
		boolean lastText = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int rotating;
				switch (j % 7) {
				case 0:
					rotating = 70;
					break;
				case 1:
					rotating = 123;
					break;
				case 2:
					rotating = 14;
					break;
				case 3:
					rotating = 97;
					break;
				case 4:
					rotating = 122;
					break;
				case 5:
					rotating = 1;
					break;
				default:
					rotating = 31;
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
			segmentLength = '\t';
			pos = -1;
			key = 38;
			lastText = true;
		}
		strings = decoded;
		// tagName is the first table entry, while parse matches children against the third.
		tagName = strings[0];
	}

	public ArrayList<TextElement> getItems() {
		return items;
	}

	public void setItems(ArrayList<TextElement> items) {
		this.items = items;
	}

	public static ItemList2 parse(Node node) throws Exception {
		String[] flags = ColorEntry.getFlags();
		// Only a missing local name is rejected; the element's own name is never compared with any
		// table entry.
		if (node.getLocalName() == null)
			throw new XmlException(strings[3]);

		ItemList2 il = new ItemList2();
		ArrayList<TextElement> myItems = new ArrayList<TextElement>();
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// With null flags, parse returns before setItems is called, so getItems on the result
			// gives null.
			if (flags == null)
				return il;
			// Text and comment nodes have no local name and are skipped, as are elements with any
			// other name.
			if (nl.item(i).getLocalName() != null
					&& nl.item(i).getLocalName().equals(strings[2])) {
				TextElement item = TextElement.parse(nl.item(i));
				myItems.add(item);
			}
		}

		il.setItems(myItems);

		return il;
	}

	public byte[] toBytes(String nsUri, String nsPrefix) {
		XmlWriter xw = new XmlWriter(nsUri, nsPrefix);
		String[] flags = ColorEntry.getFlags();
		xw.writePrefixed(strings[1], valid);

		// items starts null and must be set by parse or setItems before this is called.
		Iterator<TextElement> iterator = items.iterator();
		while (true) {
			if (iterator.hasNext()) {
				TextElement item = iterator.next();
				xw.writeRawBytes(item.serialize(nsUri, nsPrefix));
				// With null flags the loop ends after the first item and skips the final
				// writeOpenTag.
				if (flags != null)
					continue;
				break;
			}

			xw.writeOpenTag(tagName);
			break;
		}
		return xw.getOutput();
	}
}
