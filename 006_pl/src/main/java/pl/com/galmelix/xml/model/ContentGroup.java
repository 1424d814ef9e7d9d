/*
 * Models an XML group made of a header form, a query reference, an optional trailing form and an
 * ordered list of Layout items, and converts it in both directions. parse walks a DOM node's
 * children and hands each one, by local name, to the matching part's decoder. toBytes writes the
 * parts back through an XmlWriter in a fixed order: header, reference, tail, items, then the
 * closing tag. Element names and error texts come from the labels table, which the static
 * initializer builds once. Both directions also branch on whether
 * AbstractEnvelope.getDecodedStrings returns null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.book.Query;
import pl.com.galmelix.xml.tasks.SMIMEForm;
import pl.com.galmelix.xml.tasks.XAdESForm;

public class ContentGroup extends XmlNodeBase {

	private static final long serialVersionUID = 1L;

	private XAdESForm header = null;

	private Query ref = null;

	private SMIMEForm tail = null;

	private ArrayList<Layout> items = new ArrayList<Layout>();

	/**
	 * Returns the field itself, so changes a caller makes to the list show up in later toArray and
	 * toBytes output.
	 */
	public ArrayList<Layout> getItems() {
		return items;
	}

	public Query getRef() {
		return ref;
	}

	public void setRef(Query ref) {
		this.ref = ref;
	}

	public XAdESForm getHeader() {
		return header;
	}

	public void setHeader(XAdESForm header) {
		this.header = header;
	}

	public Layout[] toArray() {
		// Sizing the array to the list lets ArrayList.toArray fill it in place instead of
		// allocating a second array.
		Layout[] result = new Layout[items.size()];
		result = items.toArray(result);
		return result;
	}

	public void addItem(Layout item) {
		items.add(item);
	}

	public byte[] toBytes(String level, String parent) {
		XmlWriter ser = new XmlWriter(level, parent);
		// When this is null, the tail is skipped and the loop below writes at most the first item;
		// the closing tag is then written only if the list is empty.
		String[] decoded = AbstractEnvelope.getDecodedStrings();
		ser.writePrefixed(labels[3], valid);
		// header and ref are dereferenced without a check, so both must be set before calling.
		ser.writeRawBytes(header.encodeXML(level + "", parent));
		ser.writeRawBytes(ref.encode(level + "", parent));
		if (decoded != null) {
			if (this.tail != null)
				ser.writeRawBytes(tail.encodeXML(level + "", parent));
		}
		Layout[] i = toArray();
		int j = 0;
		while (true) {
			if (j < i.length) {
				ser.writeRawBytes(i[j].serialize(level + "", parent));
				j++;
				if (decoded == null)
					break;
				continue;
			}
			ser.writeOpenTag(labels[1]);
			break;
		}
		return ser.getOutput();
	}

	public static ContentGroup parse(Node node) throws XmlException  {
		// When this is null, the loop exits on the first child and size becomes the child count,
		// so only a node with no children throws labels[7].
		String[] decoded = AbstractEnvelope.getDecodedStrings();
		ContentGroup result = new ContentGroup();
		result.setNode(node);
		String n = null;
		NodeList children = node.getChildNodes();
		int j = 0;
		int size;
		while (true) {
			if (j < children.getLength()) {
				if (decoded == null) {
					size = children.getLength();
					break;
				}
				// Text nodes have no local name and are skipped. Unknown names are ignored, and a
				// repeated header, ref or tail overwrites the earlier one.
				n = children.item(j).getLocalName();
				if (n != null) {
					if (n.equals(labels[0])) {
						Layout curr = Layout.parse(children.item(j));
						result.addItem(curr);
					} else if (n.equals(labels[5])) {
						result.setHeader(XAdESForm.decode(children
								.item(j)));
					} else if (n.equals(labels[4])) {
						result.setRef(Query.parse(children
								.item(j)));
					} else if (n.equals(labels[6])) {
						result.setTail(SMIMEForm.decode(children.item(j)));
					}
				}
				j++;
				continue;
			}
			size = result.items.size();
			if (decoded == null)
				break;
			// A group with no Layout child fails with labels[2], even if other parts were found.
			if (size == 0) {
				throw new XmlException(labels[2]);
			}
			size = children.getLength();
			break;
		}
		if (size == 0) {
			throw new XmlException(labels[7]);
		}
		return result;
	}

	public SMIMEForm getTail() {
		return tail;
	}

	public void setTail(SMIMEForm tail) {
		this.tail = tail;
	}

	public static final String GROUP_NAME;

	private static final String[] labels;
	
	static {
		// Decodes the string table from two encoded blocks, each with its own key
		String[] st = new String[8];
		int p = 0;
		String temp = "";
		int length = temp.length();
		// n holds the length of the next entry. The first length is fixed here, and later ones are
		// read from the char just before each entry.
		char n = 17;
		int pos = -1;
		int key = 80;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] buffer = temp.substring(pos, pos + n).toCharArray();
			int m = buffer.length;
			int j = 0;
			do {
				char ch = buffer[j];
				// Each char is XORed with the key combined with one of seven constants, chosen by
				// its index mod 7.
				switch (j % 7) {
				case 0:
					ch = (char) (ch ^ (key ^ 53));
					break;
				case 1:
					ch = (char) (ch ^ (key ^ 97));
					break;
				case 2:
					ch = (char) (ch ^ (key ^ 108));
					break;
				case 3:
					ch = (char) (ch ^ (key ^ 87));
					break;
				case 4:
					ch = (char) (ch ^ (key ^ 74));
					break;
				case 5:
					ch = (char) (ch ^ (key ^ 15));
					break;
				default:
					ch = (char) (ch ^ (key ^ 71));
				}
				buffer[j] = ch;
				j++;
			} while (j < m);
			st[p++] = new String(buffer).intern();
			if ((pos += n) < length) {
				n = temp.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block restarts with its own first length and key, and lastBlock stops the
			// loop after it.
			temp = "";
			length = temp.length();
			n = '\t';
			pos = -1;
			key = 30;
			lastBlock = true;
		}
		labels = st;
		// This is the same name toBytes writes as the closing tag.
		GROUP_NAME = labels[1];
	}

}
