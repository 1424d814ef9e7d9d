/*
 * Models an XML element holding a header, a text metadata element, optional layout and style
 * elements and a list of Section3 children, and converts it to and from a DOM node and bytes.
 * parse walks the node's direct children, hands each one to the matching child type's parse by
 * local name, and stores the result. serialize writes a prefixed start, the header, the metadata,
 * the optional layout and style, and each section, then ends with the table entry also exposed as
 * NAME. A global AbstractEnvelope switch changes which children are read or written.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.TextElement;

public class Document4 extends XmlNodeBase {

	private static final long serialVersionUID = 1L;
	public static final String NAME;
	private Header header = null;
	private TextElement metadata = null;
	private Layout layout = null;
	private Literal style = null;
	/**
	 * Sections in document order; getItems returns this live list, so callers that add to it
	 * change what serialize writes.
	 */
	private ArrayList<Section3> items = new ArrayList<Section3>();
	private static final String[] strings;

	public ArrayList<Section3> getItems() {
		return items;
	}

	public TextElement getMetadata() {
		return metadata;
	}

	public void setMetadata(TextElement metadata) {
		this.metadata = metadata;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Literal getStyle() {
		return style;
	}

	public void setStyle(Literal style) {
		this.style = style;
	}

	/**
	 * Copies the sections into an array sized to the list, giving serialize a snapshot to iterate.
	 */
	public Section3[] getItemsArray() {
		Section3[] array = new Section3[items.size()];
		array = items.toArray(array);
		return array;
	}

	public void addItem(Section3 section) {
		items.add(section);
	}

	/**
	 * cr and lf are passed to every child so nested output uses the same line-break settings;
	 * header and metadata are written without a null check, so both must be set before this is
	 * called, while layout and style are skipped when null.
	 */
	public byte[] serialize(String cr, String lf) {

		// While this switch is on, layout and style are left out of the output.
		boolean b = AbstractEnvelope.isEnabled();
		XmlWriter writer = new XmlWriter(cr, lf);
		writer.writePrefixed(strings[4], valid);
		writer.writeRawBytes(header.toBytes(cr + "", lf));
		writer.writeRawBytes(metadata.serialize(cr + "", lf));
		if (!b) {
			if (layout != null) {
				writer.writeRawBytes(layout.serialize(cr + "", lf));
			}
		}
		if (!b) {
			if (style != null) {
				writer.writeRawBytes(style.toBytes(cr + "", lf));
			}
		}
		Section3[] array = getItemsArray();
		for (int n = 0; n < array.length; n++) {
			writer.writeRawBytes(array[n].serialize(cr + "", lf));
			if (b) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(strings[3]);
		return writer.getOutput();
	}

	/**
	 * Unknown element names and nodes without a local name, such as text and comments, are
	 * ignored; a repeated header, metadata, layout or style replaces the earlier one, while every
	 * section is appended.
	 */
	public static Document4 parse(Node node) throws XmlException {
		// The child loop and the empty-sections check run only while this switch reports disabled;
		// otherwise the result carries just its node.
		boolean b = AbstractEnvelope.isDisabled();
		Document4 document4 = new Document4();
		document4.setNode(node);
		NodeList childNodes = node.getChildNodes();
		int i = 0;
		int length = childNodes.getLength();
		while (b && i < length) {
			if (childNodes.item(i).getLocalName() != null) {
				boolean b1 = childNodes.item(i).getLocalName().equals(
						strings[5]);
				if (b1) {
					document4.items.add(Section3.parse(childNodes.item(i)));
				} else if (childNodes.item(i).getLocalName().equals(strings[7])) {
					document4.setHeader(Header.parse(childNodes.item(i)));
				} else if (childNodes.item(i).getLocalName().equals(strings[8])) {
					document4.setMetadata(TextElement.parse(childNodes.item(i)));
				} else if (childNodes.item(i).getLocalName().equals(strings[6])) {
					document4.setLayout(Layout.parse(childNodes.item(i)));
				} else if (childNodes.item(i).getLocalName().equals(strings[2])) {
					document4.setStyle(Literal.parse(childNodes.item(i)));
				}
			}
			i++;
		}
		// A document with no section children is rejected.
		if (b && document4.items.size() == 0) {
			throw new XmlException(strings[1]);
		}
		// A node with no children fails here even when the loop was skipped.
		if (childNodes.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		return document4;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}
	
	static {
		// decodes the string table from two packed segments
		String[] strings_ = new String[9];
		// The first entry's length starts in c and each later entry is preceded by a character
		// giving its length; n points at that length character, and entries fill strings_ in
		// order.
		int i = 0;
		String string = "";
		int length = string.length();
		char c = '*';
		int n = -1;
		int key = 34;
		boolean lastSegment = false;
		while (true) {
			++n;
			char[] charArray = string.substring(n, n + c).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the entry and is
				// combined with the segment key before each XOR.
				switch (index % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 106;
					break;
				}
				charArray[index] = (char) (charArray[index] ^ (key ^ mask));
				index++;
			} while (index < charArray.length);
			strings_[i++] = new String(charArray).intern();
			n += c;
			if (n < length) {
				c = string.charAt(n);
				continue;
			}
			// Once the first segment is used up, the loop restarts once on the second segment with
			// its own key and first length, then stops.
			if (lastSegment) {
				break;
			}
			string = "";
			length = string.length();
			c = '\t';
			n = -1;
			key = 123;
			lastSegment = true;
		}
		strings = strings_;
		// NAME is table entry 3, the same entry serialize passes to writeOpenTag last.
		NAME = strings_[3];
	}
}
