/*
 * Builds a Section from a DOM element: once the root's local name matches a table entry, its
 * children become a TextElement title, built by TextElement.fromNode, and a CipherAttribute
 * caption. When TextElement reports a context, only the first child is checked, and only as a
 * caption.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {
	public static final String label;
	protected TextElement title;
	protected CipherAttribute caption;
	
	/**
	 * Built once at class load; parse uses entry 1 as the root name, entries 3 and 4 as child
	 * names and entry 0 as the error message.
	 */
	private static final String[] tokens;
	
	// decodes the string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = 0x2E;
		int key = 78;
		boolean last = false;
		int i = -1;
		// The first run starts with a segment length of 0x2E, and each later length is the
		// character just past the previous segment; a second run with length 0x12 and key 50
		// follows before the loop ends.
		while (true) {
			i++;
			char[] a = data.substring(i, i + chunk).toCharArray();
			int t = 0;
			do {
				int mask;
				switch (t % 7) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 90;
						break;
				}
				// The effective XOR value is key ^ mask, with mask chosen by position mod 7.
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
			chunk = 0x12;
			key = 50;
			i = -1;
		}
		tokens = decoded;
		label = tokens[2];
	}
	
	public static Section parse(Node node, int nodeIndex) throws XmlException {
		XmlNodeBase[] ctx = TextElement.getContext();
		if (node.getLocalName().equals(tokens[1])) {
			Section elt = new Section();
			elt.setNode(node);
			elt.setIndex(nodeIndex);
			NodeList childList = node.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				String childName;
				childName = childList.item(i).getLocalName();
				if (ctx != null) {
					// with a context only the first child is looked at
					if (childName.equals(tokens[3])) {
						CipherAttribute child = CipherAttribute.parse(childList.item(i), nodeIndex);
						elt.setCaption(child);
					}
					break;
				}
				// Children with a null local name are skipped, and among matches the last one wins
				// because the setters overwrite.
				if (childName != null)
					if (childList.item(i).getLocalName().equals(tokens[3])) {
						TextElement child = TextElement.fromNode(childList.item(i), nodeIndex);
						elt.setTitle(child);
					} else if (childList.item(i).getLocalName().equals(tokens[4])) {
						CipherAttribute child = CipherAttribute.parse(childList.item(i), nodeIndex);
						elt.setCaption(child);
					}
			}
			return elt;
		} else {
			throw new XmlException(tokens[0]);
		}
	}

	public TextElement getTitle() {
		return title;
	}
	public void setTitle(TextElement title) {
		this.title = title;
	}
	public CipherAttribute getCaption() {
		return caption;
	}
	public void setCaption(CipherAttribute caption) {
		this.caption = caption;
	}
}
