/*
 * Reads a list of Container2 items from a DOM element and writes them back out as bytes through
 * XmlWriter. fromNode keeps every child whose local name is tagNames[2], in document order.
 * toBytes writes a prefixed tagNames[3], then each item's own serialized bytes, then tagNames[0].
 * The static initializer decodes the tag names into tagNames like its sibling classes do, but with
 * its own keys and masks.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemListElement extends XmlNodeBase {
	public final static String tagName;
	private ArrayList<Container2> items;

	public ArrayList<Container2> getItems() {
		return items;
	}

	public void setItems(ArrayList<Container2> items) {
		this.items = items;
	}

	/**
	 * Accepts any node with a non-null local name and does not compare the name itself. When
	 * control flags are present and the node has at least one child, it returns before setItems,
	 * so items stays null; with no children, items becomes an empty list.
	 */
	public static ItemListElement fromNode(Node node) throws Exception {
		int[] grd = Guard.controlFlags();

		String ln = node.getLocalName();
		if (ln != null) {
			ItemListElement el = new ItemListElement();
			ArrayList<Container2> l = new ArrayList<Container2>();

			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (grd != null) {
					return el;
				}
				ln = children.item(i).getLocalName();
				if (ln != null) {
					if (children.item(i).getLocalName().equals(tagNames[2])) {
						Container2 item = Container2.parse(children
								.item(i));
						l.add(item);
					}

				}
			}
			el.setItems(l);
			return el;
		} else {
			throw new XmlException(tagNames[1]);
		}
	}

	public byte[] toBytes(String prefix, String namespace) {
		int[] grd = Guard.controlFlags();
		XmlWriter xw = new XmlWriter(prefix, namespace);
		xw.writePrefixed(tagNames[3], valid);
		// With control flags present, only the opening prefixed tag is written; a null items list
		// writes no item bytes.
		if (grd == null) {
			if (items != null) {
				for (Container2 item : items) {
					xw.writeRawBytes(item.serialize(prefix, namespace));
				}
			}
			xw.writeOpenTag(tagNames[0]);
		}
		return xw.getOutput();
	}

	private final static String[] tagNames;

	// decodes the packed tag names
	static {
		String[] nms = new String[4];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segment = 14;
		int pos = -1;
		int key = 104;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] cs = packed.substring(pos, pos + segment).toCharArray();
			int d = 0;
			do {
				int msk;
				switch (d % 7) {
				case 0:
					msk = 60;
					break;
				case 1:
					msk = 111;
					break;
				case 2:
					msk = 80;
					break;
				case 3:
					msk = 121;
					break;
				case 4:
					msk = 65;
					break;
				case 5:
					msk = 59;
					break;
				default:
					msk = 87;
					break;
				}
				// First pass, index 0: key 104 ^ mask 60 = 84.
				cs[d] = (char) (cs[d] ^ (key ^ msk));
				d++;
			} while (d < cs.length);
			nms[count++] = new String(cs).intern();
			if ((pos += segment) < length) {
				segment = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				length = packed.length();
				segment = 20;
				pos = -1;
				key = 8;
				lastPart = true;
			} else {
				break;
			}
		}
		tagNames = nms;
		tagName = tagNames[0];
	}
}
