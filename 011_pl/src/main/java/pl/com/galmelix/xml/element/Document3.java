package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Document2;
import pl.com.galmelix.xml.element3.RowElement;
import pl.com.galmelix.xml.element4.XmlEntity;

public class Document3 extends XmlNodeBase {

	private static final long serialVersionUID = 193494415964076914L;

	public static final String label;

	private DigestInfo title = null;
	private BooleanElement style = null;
	private HeaderElement header = null;
	private ArrayList<ItemElement2> items = new ArrayList<ItemElement2>();
	private ArrayList<RowElement> rows = new ArrayList<RowElement>();
	private ArrayList<XmlEntity> cells = new ArrayList<XmlEntity>();
	private ArrayList<Document2> notes = new ArrayList<Document2>();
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
		while (true) {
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

	public BooleanElement getStyle() {
		return style;
	}

	public void setStyle(BooleanElement style) {
		this.style = style;
	}

	public DigestInfo getTitle() {
		return title;
	}

	public void setTitle(DigestInfo title) {
		this.title = title;
	}

	public ItemElement2[] toItemArray() {
		ItemElement2[] t = new ItemElement2[items.size()];
		return items.toArray(t);
	}

	public ArrayList<ItemElement2> getItems() {
		return items;
	}

	public RowElement[] toRowArray() {
		RowElement[] t = new RowElement[rows.size()];
		return rows.toArray(t);
	}

	public ArrayList<RowElement> getRows() {
		return rows;
	}

	public XmlEntity[] toCellArray() {
		XmlEntity[] t = new XmlEntity[cells.size()];
		return cells.toArray(t);
	}

	public Document2[] toNoteArray() {
		Document2[] t = new Document2[notes.size()];
		return notes.toArray(t);
	}

	public ArrayList<XmlEntity> getCells() {
		return cells;
	}

	public ArrayList<Document2> getNotes() {
		return notes;
	}

	public HeaderElement getHeader() {
		return header;
	}

	public void setHeader(HeaderElement header) {
		this.header = header;
	}

	public byte[] render(String margin, String dep) {
		XmlWriter xw = new XmlWriter(margin, dep);
		xw.writePrefixed(strings[6], valid);
		boolean condition = Config.isVerbose();
		{
			xw.writeEscaped(title.serialize(margin + "", dep));
			xw.writeEscaped(style.encode(margin + "", dep));
		}
		if (!condition) {
			// only the first note is written, and only when there are items;
			// in that case the closing tag is left out
			if (getItems().size() > 0) {
				Document2[] pievec = toNoteArray();
				if (pievec.length > 0) {
					xw.writeEscaped(pievec[0].serialize(margin + "", dep));
					return xw.getOutput();
				}
			}
			xw.writeOpenTag(strings[3]);
			return xw.getOutput();
		}
		if (header != null) {
			xw.writeEscaped(header.serialize(margin + "", dep));
		}
		if (getItems().size() > 0) {
			ItemElement2[] itemsArr = toItemArray();
			for (int i = 0; i < itemsArr.length; i++) {
				xw.writeEscaped(itemsArr[i].serialize(margin + "", dep));
			}
		}
		if (getRows().size() > 0) {
			RowElement[] rows = toRowArray();
			for (int i = 0; i < rows.length; i++) {
				xw.writeEscaped(rows[i].serialize(margin + "", dep));
			}
		}
		if (getCells().size() > 0) {
			XmlEntity[] entities = toCellArray();
			for (int i = 0; i < entities.length; i++) {
				xw.writeEscaped(entities[i]
						.serialize(margin + "", dep));
			}
		}
		if (this.getNotes().size() > 0) {
			Document2[] pievec = toNoteArray();
			for (int i = 0; i < pievec.length; i++) {
				xw.writeEscaped(pievec[i].serialize(margin + "", dep));
			}
		}
		xw.writeOpenTag(strings[3]);

		return xw.getOutput();
	}

	public static Document3 parse(Node node) throws XmlException {
		Document3 flds = new Document3();

		flds.setNode(node);
		boolean condition = Config.isStrict();
		NodeList nodes = node.getChildNodes();
		// with the flag set the child elements are not read at all
		if (!condition) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String localName = nodes.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[7])) {
					ItemElement2 item = ItemElement2.fromNode(nodes.item(i));
					flds.items.add(item);
				} else if (nodes.item(i).getLocalName().equals(strings[1])) {
					DigestInfo info = DigestInfo.parse(nodes.item(i));
					flds.setTitle(info);
				} else if (nodes.item(i).getLocalName().equals(strings[4])) {
					BooleanElement style = BooleanElement
							.fromNode(nodes.item(i));
					flds.setStyle(style);
				} else if (nodes.item(i).getLocalName().equals(strings[8])) {
					HeaderElement header = HeaderElement
							.fromNode(nodes.item(i));
					flds.setHeader(header);
				} else if (nodes.item(i).getLocalName().equals(strings[2])) {
					ItemElement2 item = ItemElement2
							.fromNode(nodes.item(i));
					flds.items.add(item);
				} else if (nodes.item(i).getLocalName().equals(strings[0])) {
					RowElement row = RowElement
							.parse(nodes.item(i));
					flds.rows.add(row);
				} else if (nodes.item(i).getLocalName().equals(strings[5])) {
					XmlEntity entity = XmlEntity
							.parse(nodes.item(i));
					flds.cells.add(entity);
				} else if (nodes.item(i).getLocalName().equals(strings[10])) {
					Document2 note = Document2.fromNode(nodes
							.item(i));
					flds.notes.add(note);
				}
			}

			if (flds.items == null && flds.rows == null && flds.notes == null) {
				throw new XmlException(strings[9]);
			}
		}

		if (nodes.getLength() == 0) {
			throw new XmlException(strings[11]);
		}
		return flds;
	}

	public void addItem(ItemElement2 item) {
		items.add(item);
	}

	public void addRow(RowElement e) {
		rows.add(e);
	}

	public void addEntity(XmlEntity entity) {
		cells.add(entity);
	}

}
