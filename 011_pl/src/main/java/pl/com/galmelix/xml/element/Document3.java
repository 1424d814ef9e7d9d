/*
 * Models one XML element that holds a title, a style, an optional header and four lists of child
 * objects, and converts it to and from DOM. parse walks the node's children, matches each local
 * name against entries of a string table built at class load, and decodes the child into the
 * matching field or list. render writes those parts back in a fixed order through an XmlWriter,
 * using the same table for element names. Both directions read a static flag first
 * (Config.isStrict in parse, DataObject.isEnabled in render), and that flag decides how much is
 * read or written.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.EncodeToBase64;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.dataobject.SigningItem;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

public class Document3 extends XmlNodeBase {

	private static final long serialVersionUID = 193494415964076914L;

	/**
	 * Set from entry 3 of the decoded table in the static initializer; render passes the same
	 * entry to writeOpenTag as its last write.
	 */
	public static final String label;

	private Format title = null;
	private DataEmbedding style = null;
	private EncodeToBase64 header = null;
	/**
	 * Filled by parse from two different element names (table entries 7 and 2) and by addItem, so
	 * both kinds end up mixed in one list in document order.
	 */
	private ArrayList<SigningTaskItem> items = new ArrayList<SigningTaskItem>();
	private ArrayList<SigningItemElement> rows = new ArrayList<SigningItemElement>();
	private ArrayList<SignatureItem> cells = new ArrayList<SignatureItem>();
	private ArrayList<SigningItem> notes = new ArrayList<SigningItem>();
	/**
	 * Holds 12 entries indexed 0 to 11: parse compares child names against entries 0, 1, 2, 4, 5,
	 * 7, 8 and 10, and passes entries 9 and 11 to XmlException.
	 */
	private static final String[] strings;
	static {
		// decodes two blocks of length-prefixed, xor-masked strings
		final String[] decoded = new String[12];
		int stringsCount = 0;
		String constString = "";
		int length = constString.length();
		int padding = 24;
		int key = 10;
		int index = -1;
		boolean lastBlock = false;
		// Each pass decodes one chunk of the current block: it reads padding characters, stores
		// the result, then takes the character just after the chunk as the next chunk's length.
		while (true) {
			// The pre-increment steps past the length character (or, on the first chunk, from -1
			// to 0) before the chunk is cut out.
			char[] chars = constString.substring(++index, index + padding)
					.toCharArray();
			int pos = 0;
			do {
				int xorKey;
				switch (pos % 7) {
				case 0:
					xorKey = 125;
					break;
				case 1:
					xorKey = 63;
					break;
				case 2:
					xorKey = 16;
					break;
				case 3:
					xorKey = 54;
					break;
				case 4:
					xorKey = 29;
					break;
				case 5:
					xorKey = 115;
					break;
				default:
					xorKey = 126;
					break;
				}
				// The mask cycles every 7 characters and is combined with the block key; for
				// example, position 9 in the first block gives 9 % 7 = 2, mask 16, and 10 ^ 16 =
				// 26.
				chars[pos] = (char) (chars[pos] ^ (key ^ xorKey));
				pos++;
			} while (pos < chars.length);
			decoded[stringsCount++] = (new String(chars)).intern();
			index += padding;
			if (index < length) {
				padding = constString.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block with its own first-chunk length of 22 and key 15;
			// lastBlock makes the next exhaustion end the loop.
			constString = "";
			length = constString.length();
			padding = 22;
			key = 15;
			index = -1;
			lastBlock = true;
		}
		strings = decoded;
		label = strings[3];
	}

	public DataEmbedding getStyle() {
		return style;
	}

	public void setStyle(DataEmbedding style) {
		this.style = style;
	}

	public Format getTitle() {
		return title;
	}

	public void setTitle(Format title) {
		this.title = title;
	}

	/**
	 * The array is sized exactly to the list, so toArray fills it in place, and later changes to
	 * the list do not affect the returned array.
	 */
	public SigningTaskItem[] toItemArray() {
		SigningTaskItem[] t = new SigningTaskItem[items.size()];
		return items.toArray(t);
	}

	/**
	 * Returns the list itself, so what a caller adds or removes here is what render writes.
	 */
	public ArrayList<SigningTaskItem> getItems() {
		return items;
	}

	public SigningItemElement[] toRowArray() {
		SigningItemElement[] t = new SigningItemElement[rows.size()];
		return rows.toArray(t);
	}

	public ArrayList<SigningItemElement> getRows() {
		return rows;
	}

	public SignatureItem[] toCellArray() {
		SignatureItem[] t = new SignatureItem[cells.size()];
		return cells.toArray(t);
	}

	public SigningItem[] toNoteArray() {
		SigningItem[] t = new SigningItem[notes.size()];
		return notes.toArray(t);
	}

	public ArrayList<SignatureItem> getCells() {
		return cells;
	}

	public ArrayList<SigningItem> getNotes() {
		return notes;
	}

	public EncodeToBase64 getHeader() {
		return header;
	}

	public void setHeader(EncodeToBase64 header) {
		this.header = header;
	}

	/**
	 * title and style are encoded without a null check, so both must be set before calling this.
	 */
	public byte[] render(String margin, String dep) {
		XmlWriter xw = new XmlWriter(margin, dep);
		xw.writePrefixed(strings[6], valid);
		boolean condition = DataObject.isEnabled();
		{
			xw.writeRawBytes(title.encodeXML(margin + "", dep));
			xw.writeRawBytes(style.encodeXML(margin + "", dep));
		}
		if (!condition) {
			// only the first note is written, and only when there are items;
			// in that case the closing tag is left out
			if (getItems().size() > 0) {
				SigningItem[] pievec = toNoteArray();
				if (pievec.length > 0) {
					xw.writeRawBytes(pievec[0].encodeXML(margin + "", dep));
					return xw.getOutput();
				}
			}
			xw.writeOpenTag(strings[3]);
			return xw.getOutput();
		}
		// The header is optional and is skipped when it is null; items, rows and cells are written
		// only when the flag is set.
		if (header != null) {
			xw.writeRawBytes(header.encodeXML(margin + "", dep));
		}
		if (getItems().size() > 0) {
			SigningTaskItem[] itemsArr = toItemArray();
			for (int i = 0; i < itemsArr.length; i++) {
				xw.writeRawBytes(itemsArr[i].encodeXML(margin + "", dep));
			}
		}
		if (getRows().size() > 0) {
			SigningItemElement[] rows = toRowArray();
			for (int i = 0; i < rows.length; i++) {
				xw.writeRawBytes(rows[i].encodeXML(margin + "", dep));
			}
		}
		if (getCells().size() > 0) {
			SignatureItem[] entities = toCellArray();
			for (int i = 0; i < entities.length; i++) {
				xw.writeRawBytes(entities[i]
						.encodeXML(margin + "", dep));
			}
		}
		if (this.getNotes().size() > 0) {
			SigningItem[] pievec = toNoteArray();
			for (int i = 0; i < pievec.length; i++) {
				xw.writeRawBytes(pievec[i].encodeXML(margin + "", dep));
			}
		}
		xw.writeOpenTag(strings[3]);

		return xw.getOutput();
	}

	/**
	 * Each recognised child overwrites the single-valued fields, so for a repeated title, style or
	 * header only the last one is kept.
	 */
	public static Document3 parse(Node node) throws XmlException {
		Document3 flds = new Document3();

		flds.setNode(node);
		boolean condition = Config.isStrict();
		NodeList nodes = node.getChildNodes();
		// with the flag set the child elements are not read at all
		if (!condition) {
			for (int i = 0; i < nodes.getLength(); i++) {
				// Text and comment children have no local name and are skipped here.
				String localName = nodes.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[7])) {
					SigningTaskItem item = SigningTaskItem.decode(nodes.item(i));
					flds.items.add(item);
				} else if (nodes.item(i).getLocalName().equals(strings[1])) {
					Format info = Format.decode(nodes.item(i));
					flds.setTitle(info);
				} else if (nodes.item(i).getLocalName().equals(strings[4])) {
					DataEmbedding style = DataEmbedding
							.decode(nodes.item(i));
					flds.setStyle(style);
				} else if (nodes.item(i).getLocalName().equals(strings[8])) {
					EncodeToBase64 header = EncodeToBase64
							.decode(nodes.item(i));
					flds.setHeader(header);
				} else if (nodes.item(i).getLocalName().equals(strings[2])) {
					SigningTaskItem item = SigningTaskItem
							.decode(nodes.item(i));
					flds.items.add(item);
				} else if (nodes.item(i).getLocalName().equals(strings[0])) {
					SigningItemElement row = SigningItemElement
							.parseNode(nodes.item(i));
					flds.rows.add(row);
				} else if (nodes.item(i).getLocalName().equals(strings[5])) {
					SignatureItem entity = SignatureItem
							.decode(nodes.item(i));
					flds.cells.add(entity);
				} else if (nodes.item(i).getLocalName().equals(strings[10])) {
					SigningItem note = SigningItem.decodeItem(nodes
							.item(i));
					flds.notes.add(note);
				}
			}

			if (flds.items == null && flds.rows == null && flds.notes == null) {
				throw new XmlException(strings[9]);
			}
		}

		// This check runs whether or not the children were read, so a node with no child nodes at
		// all, not even text, is rejected.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[11]);
		}
		return flds;
	}

	/**
	 * Appends without checks, so null values and duplicates are kept and later written in
	 * insertion order.
	 */
	public void addItem(SigningTaskItem item) {
		items.add(item);
	}

	public void addRow(SigningItemElement e) {
		rows.add(e);
	}

	public void addEntity(SignatureItem entity) {
		cells.add(entity);
	}

}
