/*
 * Builds a Document3 from a DOM element whose local name matches an entry in a name table decoded
 * when the class loads. parse reads Flags.isVerified() to choose a path. When the flag is set, it
 * copies two attributes into title and label, then walks every child element and hands each match
 * to Layout3.parse, ProviderList.parse or Item.parse. Otherwise it inspects only the first child
 * of an attribute node. Before returning, it may set the Flags checked state that
 * ProviderList.parse and Pair.parse read. A node with the wrong name ends in XmlException.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.engine.Item;

public class Document3 extends AbstractXmlNode {

	private String title = "";
	private String label = "";
	private Item detail = null;
	private Layout3 section = null;
	private ProviderList sections = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Item getDetail() {
		return detail;
	}

	public void setDetail(Item item) {
		this.detail = item;
	}

	public Layout3 getSection() {
		return section;
	}

	public void setSection(Layout3 layout) {
		this.section = layout;
	}

	public ProviderList getSections() {
		return sections;
	}

	public void setSections(ProviderList list) {
		sections = list;
	}
	
	public static Document3 parse(Node node) throws Exception {
		boolean validated = Flags.isVerified();
		// Without verification these null checks pass regardless, so a null node or a null local
		// name fails on the dereference instead of reaching the XmlException at the end.
		if ( ( ! validated ) || ((node != null))) {
			String localName = node.getLocalName();
			if ( ( ! validated ) || (localName != null)) {
			if (localName.equals( ( lookupNames[4] ))) {
				Node htmlNode = null;
				Document3 doc = new Document3();
				doc.setNode(node);
				
					NamedNodeMap attributes = node.getAttributes();
					htmlNode = attributes.getNamedItem( ( lookupNames[8] ));
				// without validation the children of that attribute are read
				if ( validated ) {
					if (htmlNode != null) {
						doc.setTitle(attributes.getNamedItem( ( lookupNames[5] )).getNodeValue());
					}
					htmlNode = attributes.getNamedItem( ( lookupNames[2] ));
					if (htmlNode != null) {
						doc.setLabel(attributes.getNamedItem( ( lookupNames[3] )).getNodeValue());
					}
					// From here the child walk runs over the element itself instead of the
					// attribute node.
					htmlNode = node;
				}
				NodeList l = htmlNode.getChildNodes();
				int i = 0;
				// Each child's local name picks the setter that receives its parsed result, so a
				// later child with the same name overwrites the earlier one.
				while (i < l.getLength()) {
						String ln = l.item(i).getLocalName();
					if ( ! validated ) {
						// without validation only the first child is read
						if (ln.equals( ( lookupNames[1] ))) {
							Node n = l.item(i);
							doc.setDetail(Item.parse(n));
						}
						break;
					}
					// Text and comment children have a null local name and are skipped.
					if (ln != null) {
							if (ln.equals( ( lookupNames[1] ))) {
								Layout3 section = null;
								Node n = l.item(i);
								section = Layout3.parse(n);
								doc.setSection(section);
							} else if (((l.item(i).getLocalName()).equals( ( lookupNames[6] )))) {
								ProviderList list = null;
								Node n = l.item(i);
								list = ProviderList.parse(n);
								doc.setSections(list);
							} else if (((l.item(i).getLocalName()).equals( ( lookupNames[0] )))) {
								Node n = l.item(i);
								doc.setDetail(Item.parse(n));
							}
					}
					i++;
				}
				// A non-null base URI returns early and leaves Flags untouched; otherwise
				// setChecked gets false after a verified parse and true after an unverified one.
				if (getBaseUri() != null) return doc;
				Flags.setChecked( ! validated );
				return doc;
			}
			}
		}
		throw new XmlException(lookupNames[7]);
	}
	
	/**
	 * Element name read by other classes, taken from the last slot of the decoded table.
	 */
	public static final String tag;
	
	/**
	 * Ten names filled once in the static block; parse compares element and attribute names
	 * against fixed slots.
	 */
	private static final String[] lookupNames;

	static {
		String
		lookupBlock = "";
		int
		lookupIdx = 0,
		lookupLen = lookupBlock.length(),
		w = 9,
		q = -1,
		y = 69,
		k;
		boolean lastBlock = false;
		char[]	x;
		String
		t, u =
		lookupBlock.substring(++q, q + w);
		String[] names = new String[10];
		// Each pass XORs the current chunk with y, mixed with a key that repeats every 7
		// positions, then interns the result into the next slot. After a chunk, the char at the
		// new offset gives the next chunk's length.
		do {
			x = u.toCharArray();
			for (k = 0; k < x.length; k++) {
				x[k] = (char) (x[k] ^ (y ^ (k % 7 == 0 ? 0x12 : k % 7 == 1 ? 0x72
						: k % 7 == 2 ? 0x57 : k % 7 == 3 ? 0x22
								: k % 7 == 4 ? 0x6E : k % 7 == 5 ? 0x0A : 0x63)));
			}
			t = new String(x);
			names[lookupIdx++] = t.intern();
			if ((q += w) < lookupLen) {
				w = lookupBlock.charAt(q);
				u = lookupBlock.substring(++q, q + w);
			} else if (!lastBlock) {
				// the second block is decoded with its own key
				lastBlock = true;
				lookupBlock = "";
				lookupLen = lookupBlock.length();
				w = 2;
				q = -1;
				y = 33;
				u = lookupBlock.substring(++q, q + w);
			} else {
				break;
			}
		} while (true);
		lookupNames = names;
		tag = lookupNames[9];
	}
	
}
