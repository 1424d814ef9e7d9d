/*
 * Builds a Group from a DOM element: parse compares the element's local name with an entry of a
 * string table filled once in the static initializer, then scans the children and attaches a
 * CipherElement header and a CipherNode footer through the setters. A non-null context from
 * TextElement narrows the scan to the first child.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Group extends XmlNodeBase {
	public static final String label;
	protected CipherElement header;
	protected CipherNode footer;
	
	private static final String[] tokens;
	
	// decodes the string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = 0x15;
		int key = 32;
		boolean last = false;
		int i = -1;
		// Each pass turns one segment of data into a table entry; the character just after a
		// segment gives the next segment's length, and when the run ends the loop switches once to
		// a second run with its own key and first length.
		while (true) {
			i++;
			char[] a = data.substring(i, i + chunk).toCharArray();
			int t = 0;
			do {
				int mask;
				switch (t % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 118;
						break;
				}
				// Mask is picked by position mod 7, so position 7 reuses the mask of position 0.
				a[t] = (char) (a[t] ^ (key ^ mask));
			} while (++t < a.length);
			decoded[count++] = new String(a).intern();
			if ((i += chunk) < length) {
				chunk = data.charAt(i);
				continue;
			}
			if (last)
				break;
			last = true;
			data = "";
			length = data.length();
			chunk = 0x17;
			key = 48;
			i = -1;
		}
		tokens = decoded;
		label = tokens[2];
	}
	
	public static Group parse(Node node, int nodeIndex) throws XmlException {
		XmlNodeBase[] ctx = TextElement.getContext();
		if (node.getLocalName().equals(tokens[1])) {
			Group elt = new Group();
			elt.setNode(node);
			elt.setIndex(nodeIndex);
			NodeList childList = node.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				String childName;
				childName = childList.item(i).getLocalName();
				if (ctx != null) {
					// with a context only the first child is looked at
					if (childName.equals(tokens[3])) {
						CipherNode child = CipherNode.parse(childList.item(i), nodeIndex);
						elt.setFooter(child);
					}
					// Stops after the first child whether or not it matched, so later children are
					// never seen.
					break;
				}
				// Without a context, a later matching child replaces an earlier one, since the
				// setters simply overwrite.
				if (childName != null)
					if (childList.item(i).getLocalName().equals(tokens[3])) {
						CipherElement child = CipherElement.parse(childList.item(i), nodeIndex);
						elt.setHeader(child);
					} else if (childList.item(i).getLocalName().equals(tokens[0])) {
						CipherNode child = CipherNode.parse(childList.item(i), nodeIndex);
						elt.setFooter(child);
					}
			}
			return elt;
		} else {
			// Any root whose local name differs from entry 1 is rejected, with entry 4 as the
			// message.
			throw new XmlException(tokens[4]);
		}
	}

	public CipherElement getHeader() {
		return header;
	}
	public void setHeader(CipherElement header) {
		this.header = header;
	}
	public CipherNode getFooter() {
		return footer;
	}
	public void setFooter(CipherNode footer) {
		this.footer = footer;
	}
}
