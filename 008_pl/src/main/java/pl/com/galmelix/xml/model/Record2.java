/*
 * Reads one XML element into a record of six string fields, taking a key from an attribute and the
 * rest from the text of named child elements. fromNode checks the element's local name and stores
 * the node. It then compares each child element's name with lookupTable entries and copies that
 * child's first child value through the matching setter. When ControlFlags.current() returns
 * non-null, the attribute node is walked instead, and only its first child is examined.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Record2 extends XmlBase {

	/**
	 * All fields start as empty strings, so getters return "" rather than null for parts missing
	 * from the XML.
	 */
	private String type = "";
	private String value = "";
	private String label = "";
	private String source = "";
	private String target = "";
	private String key = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * The key is lowercased on both set and get, so setKey("ABC") stores "abc" and getKey returns
	 * "abc". A null argument to setKey throws NullPointerException.
	 */
	public String getKey() {
		return key.toLowerCase();
	}

	public void setKey(String key) {
		this.key = key.toLowerCase();
	}



	public static final String ELEMENT_NAME;
	private final static String[] lookupTable;
	static {
		// There are nine slots, filled in packed order, and the indices 0 to 8 used in fromNode
		// depend on that order.
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int pos = -1;
		int key = 48;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 44; break;
				case 1: mask = 98; break;
				case 2: mask = 83; break;
				case 3: mask = 95; break;
				case 4: mask = 107; break;
				case 5: mask = 96; break;
				default: mask = 67; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second packed block is decoded with another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 121;
			lastPart = true;
		}
		lookupTable = decoded;
		ELEMENT_NAME = lookupTable[2];
	}
	public static Record2 fromNode(Node node) throws Exception {
		String[] flags = ControlFlags.current();
		// A node with any other local name is rejected with an XmlException.
		if (node.getLocalName().equals(lookupTable[3])) {
			Record2 t = new Record2();
			t.setNode(node);
			NamedNodeMap o = node.getAttributes();
			Node n = o.getNamedItem(lookupTable[7]);
			Node parent;
			if (flags != null) {
				parent = n;
			} else {
				// The key attribute is optional, and when it is absent the key keeps its empty
				// default.
				if (n != null){
					t.setKey(n.getNodeValue());
				}
				parent = node;
			}
			// parent is the node whose children are scanned: normally the element itself, or the
			// attribute node when flags are set.
			NodeList z = parent.getChildNodes();
			for (int i=0; i<z.getLength(); i++) {
				if (flags != null) {
					// with flags set, only the first child is examined
					if (z.item(i).getLocalName().equals(lookupTable[8])) {
						n = z.item(i).getChildNodes().item(0);
						t.setType(n.getNodeValue());
					}
					break;
				}
				// Text and comment nodes between elements have null local names and are skipped.
				if (z.item(i).getLocalName() != null) {
					// A matched child must have at least one child node, and the first one,
					// usually its text, supplies the value. Because of the else-if chain each name
					// fills one field only, and a repeated child overwrites the earlier value.
					if (z.item(i).getLocalName().equals(lookupTable[8])) {
						n = z.item(i).getChildNodes().item(0);
						t.setTarget(n.getNodeValue());
					} else if (z.item(i).getLocalName().equals(lookupTable[1])) {
						n = z.item(i).getChildNodes().item(0);
						t.setValue(n.getNodeValue());
					} else if (z.item(i).getLocalName().equals(lookupTable[6])) {
						n = z.item(i).getChildNodes().item(0);
						t.setSource(n.getNodeValue());
					} else if (z.item(i).getLocalName().equals(lookupTable[5])) {
						n = z.item(i).getChildNodes().item(0);
						t.setLabel(n.getNodeValue());
					} else if (z.item(i).getLocalName().equals(lookupTable[0])) {
						n = z.item(i).getChildNodes().item(0);
						t.setType(n.getNodeValue());
					}
				}
			}
			// The record is returned even if no child matched, with the unmatched fields left
			// empty.
			return t;
		} else {
			throw new XmlException(lookupTable[4]);
		}
	}


}
