/*
 * Holds a header and three lists (items, rows, links) for one XML element, filling them from a DOM
 * node in parse and writing them back out as bytes in serialize. parse sends each child to the
 * parse method of the matching type by local name, then appends the result to its list or sets it
 * as the header. serialize writes opening text, each part's bytes in list order, then a closing
 * tag. Flags read from Config change both paths, and all tag names come from the keys table built
 * by the static initializer.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.CertIdList;
import pl.com.galmelix.xml.element2.CommitmentTypeIndication;
import pl.com.galmelix.xml.element2.Header;
import pl.com.galmelix.xml.element2.XmlSectionNode;

public class Sheet extends XmlElement {
	public static final String tagName;

	/**
	 * Lists start empty, so parse can append through the getters without null checks; the setters
	 * may later replace them with null, which serialize checks for.
	 */
	public Sheet() {
		header = null;
		items = new ArrayList();
		rows = new ArrayList();
		links = new ArrayList();
	}

	public ArrayList getRows() {
		return rows;
	}

	/**
	 * Copies rows into a typed array; any element that is not a CertIdList makes toArray throw
	 * ArrayStoreException.
	 */
	public CertIdList[] getRowArray() {
		CertIdList r[] = new CertIdList[rows.size()];
		return (CertIdList[])rows.toArray(r);
	}

	public void setRows(ArrayList rows) {
		this.rows = rows;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public ArrayList getLinks() {
		return links;
	}

	public void setLinks(ArrayList links) {
		this.links = links;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * With the checkB flag clear, this writes the header through its encrypt method, then every
	 * item, then every row. The links follow if the links list is non-null. With the flag set,
	 * those three are skipped, and the links are written when items, not links, is non-null.
	 */
	public byte[] serialize(String indent, String charset, String version) {
		XmlWriter xw = new XmlWriter(charset, version);
		boolean flag = Config.checkB();
		xw.writePrefixed(indent + keys[0], dirty);
		// list whose presence decides whether the links are written
		ArrayList checked = items;
		if(!flag) {
			if(header != null)
				xw.writeRawBytes(header.encrypt(charset + "", version));
			if(items != null) {
				for(int i = 0; i < items.size(); i++)
					xw.writeRawBytes(((CommitmentTypeIndication)items.get(i)).serialize(indent, charset + "", version));
			}
			if(rows != null) {
				for(int i = 0; i < rows.size(); i++)
					xw.writeRawBytes(((CertIdList)rows.get(i)).serialize(indent, charset + "", version));
			}
			checked = links;
		}
		if(checked != null) {
			for(int i = 0; i < links.size(); i++)
				xw.writeRawBytes(((XmlSectionNode)links.get(i)).toBytes(indent, charset + "", version));

		}
		xw.writeOpenTag(indent + keys[2]);
		return xw.getOutput();
	}

	/**
	 * With the flag set, the header test comes first, so a child named keys[5] becomes the header
	 * and a later one replaces it. Items, rows and links build up in document order.
	 */
	public static Sheet parse(Node baseNode, int depth) throws XmlException {
		Sheet r = new Sheet();
		r.setNode(baseNode);
		r.setIndex(depth);
		NodeList children = baseNode.getChildNodes();
		boolean flag = Config.checkE();
		for(int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if(!flag) {
				// without the flag only the first child is looked at, and only as a link
				if(localName.equals(keys[5])) {
					XmlSectionNode l = XmlSectionNode.parse(children.item(i), depth);
					r.getLinks().add(l);
				}
				break;
			}
			// Children with no local name, such as text nodes, are skipped because the comparisons
			// below call equals on the name.
			if(localName == null)
				continue;
			if(localName.equals(keys[5])) {
				Header h = Header.parse(children.item(i));
				r.setHeader(h);
			} else if(children.item(i).getLocalName().equals(keys[1])) {
				CommitmentTypeIndication item = CommitmentTypeIndication.parse(children.item(i), depth);
				r.getItems().add(item);
			} else if(children.item(i).getLocalName().equals(keys[4])) {
				CertIdList r1 = CertIdList.parse(children.item(i), depth);
				r.getRows().add(r1);
			} else if(children.item(i).getLocalName().equals(keys[3])) {
				XmlSectionNode l = XmlSectionNode.parse(children.item(i), depth);
				r.getLinks().add(l);
			}
		}

		return r;
	}

	private static final String keys[];
	// decodes the string table
	static {
		String decoded[] = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\032';
		int key = 85;
		boolean lastPass = false;
		int pos = -1;
		while(true) {
			pos++;
			char chars[] = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 120;
					break;

				case 1:
					mask = 89;
					break;

				case 2:
					mask = 1;
					break;

				case 3:
					mask = 68;
					break;

				case 4:
					mask = 58;
					break;

				case 5:
					mask = 77;
					break;

				default:
					mask = 86;
					break;
				}
				chars[index] ^= (char) (key ^ mask);
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if(pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if(lastPass)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\027';
			key = 69;
			lastPass = true;
			pos = -1;
		}
		keys = decoded;
		tagName = keys[2];
	}

	private Header header;
	private ArrayList items;
	private ArrayList rows;
	private ArrayList links;
}
