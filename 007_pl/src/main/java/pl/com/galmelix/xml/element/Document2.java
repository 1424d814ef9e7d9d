/*
 * Holds a document element made of a header, a meta reply, an optional footer and an ordered list
 * of item containers, and converts it between a DOM node and bytes. The static block fills the
 * NAMES table once at class load through decode and mask, and both parse and serialize look
 * element names up by index in that table. parse walks the DOM children and fills the fields
 * through the setters. serialize writes a prefixed element, then each child's own encoding, then
 * NAMES[1].
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Reply;

public class Document2 extends XmlNodeBase {

	/**
	 * Set in the static block to NAMES[1], the same entry that serialize writes after the
	 * children.
	 */
	public static final String ELEMENT_NAME;

	private static final long serialVersionUID = 1L;

	private Header3 header = null;

	private Reply meta = null;

	private TextElement footer = null;

	/**
	 * Kept in insertion order: parse appends items in document order and serialize emits them in
	 * that order.
	 */
	private java.util.ArrayList<ItemContainer> items = new java.util.ArrayList<ItemContainer>();

	/**
	 * Eight slots filled by two decode runs. parse matches children against indexes 0 (item), 6
	 * (header), 4 (meta) and 2 (footer), serialize writes 3 and 1, and 5 and 7 are exception
	 * messages.
	 */
	private static final String[] NAMES;

	static {
		String[] names = new String[8];
		// The second run starts at the index the first one returned, so both runs land in one
		// table without overwriting each other.
		int count = decode("", '\u0011', 52, names, 0);
		decode("", '\t', 53, names, count);
		NAMES = names;
		ELEMENT_NAME = NAMES[1];
	}

	/**
	 * Unpacks length-prefixed segments of the packed text into the target table,
	 * starting at the given index, and returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int count) {
		int position = 0;
		int length = firstLength;
		while (true) {
			// Each char is XORed with key ^ mask(j), where j restarts at 0 for every segment. Each
			// later length is the single char that follows a segment, so a segment holds at most
			// 65535 chars.
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			// Interned so that equal names share one instance.
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Cycles through seven constants by position, for example j = 9 gives 9 % 7 = 2 and so 97.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 110;
			case 1:
				return 99;
			case 2:
				return 97;
			case 3:
				return 41;
			case 4:
				return 77;
			case 5:
				return 108;
			default:
				return 20;
		}
	}

	/**
	 * Returns the live list, so changes made by callers show up in serialize, whereas toArray
	 * returns a new array.
	 */
	public java.util.ArrayList<ItemContainer> getItems() {
		return items;
	}

	public Reply getMeta() {
		return meta;
	}

	public void setMeta(Reply meta) {
		this.meta = meta;
	}

	public Header3 getHeader() {
		return header;
	}

	public void setHeader(Header3 header) {
		this.header = header;
	}

	public ItemContainer[] toArray() {
		// Sized to the list so that toArray fills and returns this same array.
		ItemContainer[] result = new ItemContainer[items.size()];
		result = (ItemContainer[]) items.toArray(result);
		return result;
	}

	public void addItem(ItemContainer item) {
		items.add(item);
	}

	@Override
	public byte[] serialize(String indent, String lineBreak) {
		XmlWriter encoder = new XmlWriter(indent, lineBreak);
		String[] defaults = Defaults.initDefaults();
		encoder.writePrefixed(NAMES[3], valid);
		// header and meta are encoded unconditionally, so both must be set before serialize or a
		// NullPointerException follows. footer is optional.
		encoder.writeRawBytes(header.encode(indent + "", lineBreak));
		encoder.writeRawBytes(meta.serialize(indent + "", lineBreak));
		if (defaults == null) {
			if (footer != null) {
				encoder.writeRawBytes(footer.encode(indent + "", lineBreak));
			}
		}
		ItemContainer[] items_array = toArray();
		for (int i = 0; i < items_array.length; i++) {
			encoder.writeRawBytes(items_array[i].encode(indent + "", lineBreak));
			if (defaults != null) {
				return encoder.getOutput();
			}
		}
		encoder.writeOpenTag(NAMES[1]);
		return encoder.getOutput();
	}

	public static Document2 parse(Node node) throws XmlException {
		String[] defaults = Defaults.initDefaults();
		Document2 document = new Document2();
		document.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (defaults != null) {
				break;
			}
			// Text and comment nodes, and nodes built without namespace support, have a null local
			// name and are skipped.
			if (children.item(i).getLocalName() == null) {
				continue;
			}
			// Items accumulate, while a repeated header, meta or footer replaces the earlier one,
			// so the last occurrence wins.
			if (children.item(i).getLocalName().equals(NAMES[0])) {
				ItemContainer item = ItemContainer.parse(children.item(i));
				document.items.add(item);
			} else if (children.item(i).getLocalName().equals(NAMES[6])) {
				Header3 child = Header3.parse(children.item(i));
				document.setHeader(child);
			} else if (children.item(i).getLocalName().equals(NAMES[4])) {
				Reply child = Reply.parse(children.item(i));
				document.setMeta(child);
			} else if (children.item(i).getLocalName().equals(NAMES[2])) {
				document.setFooter(TextElement.fromNode(children.item(i)));
			}
		}
		// When defaults is null this check runs first, so an element with no children at all
		// raises NAMES[7] rather than NAMES[5].
		if (defaults == null && document.items.size() == 0) {
			throw new XmlException(NAMES[7]);
		}
		if (children.getLength() == 0) {
			throw new XmlException(NAMES[5]);
		}
		return document;
	}

	public TextElement getFooter() {
		return footer;
	}

	public void setFooter(TextElement footer) {
		this.footer = footer;
	}
}
