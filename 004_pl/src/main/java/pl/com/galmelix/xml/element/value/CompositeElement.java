/*
 * Builds a CompositeElement from a DOM node whose local name equals strings[0], scanning its
 * element children with the same index as the parent. A child named strings[1] is parsed by
 * ChildElement.parse, one named strings[4] by Section.parse, and other names are skipped. If a
 * name repeats, the later child replaces the earlier one. The static block fills the strings table
 * when the class loads, before parse can use it.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class CompositeElement extends NodeHolder {
	public static final String childTagName;

	protected ChildElement child;
	protected Section list;

	public ChildElement getChild() {
		return child;
	}

	public void setChild(ChildElement child) {
		this.child = child;
	}

	public Section getList() {
		return list;
	}

	public void setList(Section list) {
		this.list = list;
	}

	public static CompositeElement parse(Node node, int index) throws XmlException {
		if (node.getLocalName().equals(strings[0])) {
			CompositeElement composite = new CompositeElement();
			composite.setNode(node);
			composite.setIndex(index);
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				String localName = nodeList.item(i).getLocalName();
				// text and comment nodes have no local name
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[1])) {
					ChildElement child = ChildElement.parse(nodeList.item(i), index);
					composite.setChild(child);
				} else if (nodeList.item(i).getLocalName().equals(strings[4])) {
					composite.setList(Section.parse(nodeList.item(i), index));
				}
			}
			return composite;
		} else {
			// Another local name is rejected with an XmlException carrying strings[3] rather than
			// returning null.
			throw new XmlException(strings[3]);
		}
	}
	
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		// The second call starts writing at the count the first returned, so both calls fill one
		// table.
		int count = decode("", '\b', 79, decoded, 0);
		decode("", '%', 11, decoded, count);
		strings = decoded;
		childTagName = strings[2];
	}

	// decodes length-prefixed segments of an encoded string table into target, returns the new count
	private static int decode(String encoded, char segmentLength, int key, String[] target, int count) {
		int n = encoded.length();
		int j = -1;
		while (true) {
			j++;
			char[] c = encoded.substring(j, j + segmentLength).toCharArray();
			int k = 0;
			do {
				int d = k % 7;
				// Each character is XORed with key combined with one of seven fixed values picked
				// by position modulo 7, so position 9 uses the d == 2 value, 85.
				int l = d == 0 ? 20 : d == 1 ? 44 : d == 2 ? 85 : d == 3 ? 56 : d == 4 ? 122 : d == 5 ? 18 : 2;
				c[k] = (char) (c[k] ^ (key ^ l));
				k++;
			} while (k < c.length);
			target[count++] = new String(c).intern();
			j += segmentLength;
			if (j >= n) {
				return count;
			}
			// The character after each segment gives the next segment's length, and the loop stops
			// once j reaches the end.
			segmentLength = encoded.charAt(j);
		}
	}
}
