/*
 * Holds a list of strings taken from the text of named child elements and writes them back as
 * escaped XML through XmlWriter. values starts as an empty list and setValues ignores null, so
 * toBytes can always iterate it. The static initializer fills tagNames before any method runs.
 * tagName is tagNames[3], the same name that toBytes wraps the list with.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class StringListElement extends XmlNodeBase {
	public final static String tagName;
	private ArrayList<String> values = new ArrayList<String>();

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		if (values != null) {
			this.values = values;
		}
	}

	/**
	 * Throws XmlException with tagNames[2] when the node's local name is not tagNames[0]. For each
	 * child named tagNames[5], the value of that child's first child node is added, in document
	 * order.
	 */
	public static StringListElement fromNode(Node node) throws Exception {
		int[] grd = Guard.controlFlags();

		if (node.getLocalName().equals(tagNames[0])) {
			StringListElement el = new StringListElement();
			ArrayList<String> l = new ArrayList<String>();

			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (grd != null) {
					return el;
				}
				String ln = children.item(i).getLocalName();
				if (ln == null) {
					continue;
				}
				if (children.item(i).getLocalName().equals(tagNames[5])) {
					String content = children.item(i).getChildNodes().item(0)
							.getNodeValue();
					l.add(content);
				}

			}
			el.setValues(l);
			return el;
		} else {
			throw new XmlException(tagNames[2]);
		}
	}

	/**
	 * An empty list yields only the two tagNames[3] writes. Each value is wrapped by a prefixed
	 * tagNames[1] and a tagNames[4] write, with its text escaped.
	 */
	public byte[] toBytes(String prefix, String namespace) {
		XmlWriter xw = new XmlWriter(prefix, namespace);
		int[] grd = Guard.controlFlags();

		xw.writePrefixed(tagNames[3], valid);
		for (String value : values) {
			xw.writePrefixed(tagNames[1], valid);
			xw.writeEscaped(value);
			xw.writeOpenTag(tagNames[4]);
			// With control flags present, output stops after the first value and the closing
			// tagNames[3] is never written.
			if (grd != null) {
				return xw.getOutput();
			}
		}
		xw.writeOpenTag(tagNames[3]);
		return xw.getOutput();
	}

	private final static String[] tagNames;

	// decodes the packed tag names
	static {
		String[] nms = new String[6];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segment = 28;
		int pos = -1;
		int key = 104;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] cs = packed.substring(pos, pos + segment).toCharArray();
			int d = 0;
			do {
				int msk;
				switch (d % 7) {
				case 0:
					msk = 98;
					break;
				case 1:
					msk = 29;
					break;
				case 2:
					msk = 58;
					break;
				case 3:
					msk = 115;
					break;
				case 4:
					msk = 110;
					break;
				case 5:
					msk = 89;
					break;
				default:
					msk = 90;
					break;
				}
				// First pass, index 0: key 104 ^ mask 98 = 10.
				cs[d] = (char) (cs[d] ^ (key ^ msk));
				d++;
			} while (d < cs.length);
			nms[count++] = new String(cs).intern();
			if ((pos += segment) < length) {
				segment = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				length = packed.length();
				segment = 3;
				pos = -1;
				key = 38;
				lastPart = true;
			} else {
				break;
			}
		}
		tagNames = nms;
		tagName = tagNames[3];
	}
}
