/*
 * Holds the parts of one XML element as up to six typed children, filled by parse from a DOM node
 * and written back by serialize. parse walks the node's direct children and compares each local
 * name with entries of the strings table. A match is handed to that part's own parse, and a later
 * child with the same name replaces an earlier one. serialize writes a prefixed opening, the head,
 * then each non-null part in a fixed order, and closes with strings[4], which is also tagName.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends pl.com.galmelix.xml.XmlNodeHolder  {
	
	/**
	 * Assigned at the end of the static initializer from strings[4], so it equals the closing text
	 * serialize writes.
	 */
	public final static String tagName;
	
	// members
	private Header3 head = null;
	private ClaimedRoles middle = null;
	private Pages tail = null;
	private Side side = null;
	private Section2 extra = null;
	private ClaimedRolesProperty last = null;

	public Container() {
	}

	public Side getSide() {
		return this.side;
	}
	public void setSide(Side value) {
		this.side = value;
	}

	public Section2 getExtra() {
		return this.extra;
	}
	public void setExtra(Section2 value) {
		this.extra = value;
	}

	public ClaimedRolesProperty getLast() {
		return this.last;
	}
	public void setLast(ClaimedRolesProperty value) {
		this.last = value;
	}

	public ClaimedRoles getMiddle() {
		return this.middle;
	}
	public void setMiddle(ClaimedRoles value) {
		this.middle = value;
	}

	public Header3 getHead() {
		return this.head;
	}
	public void setHead(Header3 value) {
		this.head = value;
	}

	public Pages getTail() {
		return this.tail;
	}
	public void setTail(Pages value) {
		this.tail = value;
	}

	public byte[] serialize(String tabs, //indent
			String tab, // increase
			String enc // encoding
	 ) {
		XmlWriter w = new XmlWriter(tab, enc);
		// The opening line combines the caller's indent with strings[7] and the inherited active
		// value.
		w.writePrefixed(tabs + strings[7], active);

		// Head is written unconditionally, so head must be set before serialize is called, for
		// example by parse finding a child named strings[0].
		w.writeRawBytes(this.head.serialize(tabs, enc));
		

		// Output order is fixed as middle, tail, side, extra, last, whatever order the children
		// had when parsed; each part gets the same indent.
		if(this.middle != null) {
			w.writeRawBytes(this.middle.serialize(tabs, tab + "", enc));
		}
		

		if(this.tail != null) {
			w.writeRawBytes(this.tail.serialize(tabs, tab + "", enc));
		}
		

		if(this.side != null) {
			w.writeRawBytes(this.side.serialize(tabs, tab + "", enc));
		}
		

		if(this.extra != null) {
			w.writeRawBytes(this.extra.serialize(tabs, tab + "", enc));
		}
		

		if(this.last != null) {
			w.writeRawBytes(this.last.serialize(tabs, tab + "", enc));
		}
		w.writeOpenTag(tabs + strings[4]);

		return w.getOutput();
	}
	
	public static Container parse(Node root, // node starting parsing from
		int occurence) throws XmlException {

		// Node and occurrence index go into the inherited holder before the children are read.
		Container o = new Container();
		o.setNode(root);

		o.setIndex(occurence);

		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			// Nodes with no local name, such as text nodes, are skipped so the equals calls below
			// never see null.
			if(name == null) continue;
			if (name.equals(strings[0])) {
				o.setHead(Header3.parse(nodes.item(i)));
			} else if (nodes.item(i).getLocalName().equals(strings[6])) {
				// The occurrence index is passed down unchanged to every child parser except
				// Header3.
				o.setMiddle(ClaimedRoles.parse(nodes.item(i), occurence));
			} else if (nodes.item(i).getLocalName().equals(strings[5])) {
				o.setTail(Pages.parse(nodes.item(i), occurence));
			} else if (nodes.item(i).getLocalName().equals(strings[3])) {
				o.setSide(Side.parse(nodes.item(i), occurence));
			} else if (nodes.item(i).getLocalName().equals(strings[2])) {
				o.setExtra(Section2.parse(nodes.item(i), occurence));
			} else if (nodes.item(i).getLocalName().equals(strings[1])) {
				o.setLast(ClaimedRolesProperty.parse(nodes.item(i), occurence));
			}
		}
		return o;
	}
	
	private static final String[] strings;
	static {
		// There are eight slots, one per decoded piece across both blocks.
		String[] pieces = new String[8];
		int size = 0;
		String entire = "";
		int length = entire.length();
		int pos = -1;
		int state = -1;
		int span = 11;
		int key = 63;
		String piece = entire.substring(++pos, pos + span);
		label: for (;;) {
			char[] chars = piece.toCharArray();
			int count = chars.length;
			int j = 0;
			// every char is xored with the key and a seven-step mask
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 28
						: j % 7 == 1 ? 89 : j % 7 == 2 ? 27 : j % 7 == 3 ? 23
								: j % 7 == 4 ? 89 : j % 7 == 5 ? 41 : 119)));
				j++;
			} while (j < count);
			pieces[size++] = new String(chars).intern();
			// The character just after a piece holds the next piece's length; when pos runs past
			// the end, the second block is loaded once (state goes from -1 to 0) and the loop then
			// stops.
			if ((pos += span) < length) {
				span = entire.charAt(pos);
				piece = entire.substring(++pos, pos + span);
				continue label;
			}
			if (state != 0) {
				// second encoded block
				entire = "";
				length = entire.length();
				state = 0;
				span = 18;
				key = 2;
				pos = -1;
				piece = entire.substring(++pos, pos + span);
				continue label;
			}
			break label;
		}
		strings = pieces;
		tagName = strings[4];
	}
}
