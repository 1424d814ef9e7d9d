/*
 * Builds a parsed view of one DOM element. fromNode checks the element's local name against an
 * entry in lookupNames and walks each child element whose name matches another entry. It routes
 * that child's sub-elements to the Cell, Caption, Notes and Section parsers, or keeps one as a raw
 * Node. The static block must run first, since lookupNames feeds both the public tag constants and
 * every name comparison in fromNode. Parsed parts are stored through the setters and addItem and
 * read back through the getters.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signing2.Caption;
import pl.com.galmelix.xml.signing2.Cell;
import pl.com.galmelix.xml.signing2.Notes;
import pl.com.galmelix.xml.signing2.Section;

public class Definition extends XmlNodeBase {
	public static final String childTagName;

	public static final String itemTagName;
	private static final String[] lookupNames;

	// dekodowanie spakowanych nazw elementow
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 51;
		int pos = -1;
		int mask = 69;
		boolean secondPart = false;
		// Each pass takes one chunk and XORs every char with the mask combined with a key that
		// repeats every seven positions. The result is interned. The char after a chunk gives the
		// next chunk's length. When the first packed string runs out, a second one is read with
		// its own starting length and mask, and the loop ends after that.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 59;
						break;
					case 1:
						key = 46;
						break;
					case 2:
						key = 97;
						break;
					case 3:
						key = 48;
						break;
					case 4:
						key = 4;
						break;
					case 5:
						key = 42;
						break;
					default:
						key = 33;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 15;
			pos = -1;
			mask = 27;
		}
		lookupNames = decoded;
		// The public tag constants are only indexes into the decoded table, so changing the
		// decoding order changes them too.
		itemTagName = lookupNames[9];
		childTagName = lookupNames[1];
	}
	private List<pl.com.galmelix.xml.signing2.Cell> items;
	private Caption caption;
	private Node rawNode;
	private Section details;
	private Notes notes;
	public List<pl.com.galmelix.xml.signing2.Cell> getItems() {
		return this.items;
	}
	public pl.com.galmelix.xml.signing2.Cell getFirstItem() {
		int flag = Guard.secondaryFlag();
		Object first = this.items;
		if (flag != 0) {
			if (first == null) {
				return null;
			}
			first = this.items.get(0);
		}
		return (pl.com.galmelix.xml.signing2.Cell) first;
	}
	public pl.com.galmelix.xml.signing2.Cell getItem(int index) {
		// A null list or an index at or beyond the size gives null instead of an exception.
		if (this.items != null && index < this.items.size()) {
			return this.items.get(index);
		}
		else {
			return null;
		}
	}
	public void setItems(List<pl.com.galmelix.xml.signing2.Cell> value) {
		this.items = value;
	}
	public void addItem(pl.com.galmelix.xml.signing2.Cell item) {
		int flag = Guard.secondaryFlag();
		List<pl.com.galmelix.xml.signing2.Cell> target = this.items;
		// With a non-zero flag the list is created on the first add, so a new Definition can take
		// items without setItems; with a zero flag the current list is used as it is.
		if (flag != 0) {
			if (target == null) {
				this.items = new ArrayList<pl.com.galmelix.xml.signing2.Cell>();
			}
			target = this.items;
		}
		
		target.add(item);
	}
	public Caption getCaption() {
		return caption;
	}
	public void setCaption(Caption caption) {
		this.caption = caption;
	}
	public Section getDetails() {
		return this.details;
	}
	public void setDetails(Section details) {
		this.details = details;
	}
	public Notes getNotes() {
		return notes;
	}
	public void setNotes(Notes notes) {
		this.notes = notes;
	}
	public Definition() {
		super();
		this.items = null;
		this.caption = null;
		this.details = null;
		this.notes = null;
		this.rawNode = null;
	}
	public Node getRawNode() {
		return rawNode;
	}
	public void setRawNode(Node rawNode) {
		this.rawNode = rawNode;
	}
	
	/**
	 * For example, a matching child holding two item sub-elements and one caption sub-element
	 * yields two cells, in document order, plus one caption.
	 */
	public static Definition fromNode(Node node) throws Exception  {
		int flag = Guard.secondaryFlag();
		if (node.getLocalName().equals(lookupNames[4])) {
			Definition d = new Definition();
			NodeList nodes = node.getChildNodes();
			for(int i=0; i<nodes.getLength();i++) {
				Node n = nodes.item(i);
				if (flag == 0)
					break;
				// Text and comment nodes have no local name, and calling equals on null would
				// throw, so they are skipped.
				if (n.getLocalName() == null)
					continue;
				
				if (n.getLocalName().equals(lookupNames[2])) {
					NodeList subnodes = n.getChildNodes();
					for(int j=0;j<subnodes.getLength();j++) {
						Node subnode = subnodes.item(j);
						if (subnode.getLocalName() == null)
							continue;
							
						// Items accumulate through addItem. Caption, notes, details and raw node
						// hold one value each, so a later duplicate replaces an earlier one.
						if (subnode.getLocalName().equals(lookupNames[8])) {
							d.addItem(Cell.fromNode(subnode));
						} else if (subnode.getLocalName().equals(lookupNames[5])) {
							
							d.setCaption(Caption.fromNode(subnode));
						} else if (subnode.getLocalName().equals(lookupNames[7])) {
							
							d.setNotes(Notes.fromNode(subnode));
						} else if (subnode.getLocalName().equals(lookupNames[3])) {
							
							d.setDetails(Section.parse(subnode));
						} else if (subnode.getLocalName().equals(lookupNames[6])) {
							d.setRawNode(subnode);
						}						
					}
				}			
			}
			return d;
		} else {
			// A root with any other local name is rejected instead of giving an empty Definition.
			throw new XmlException(lookupNames[0]);
		}
	}
}
