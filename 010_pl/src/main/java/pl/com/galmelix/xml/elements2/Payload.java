/*
 * Maps one XML element to a single SignatureHolder child, and back. fromNode rejects a node with
 * no children, records the node, then passes the first child with the expected local name to
 * SignatureHolder.parse. serialize writes the element name with the inherited valid value, appends
 * the child's bytes from toBytes and ends with TAG. Names come from a string table built once when
 * the class loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Payload extends XmlNodeBase {

	public static final String TAG;

	private static final String[] names;

	// decodes the length-prefixed, xor-encoded string table
	static {
		String[] values = new String[4];
		int count = 0;
		String source = "";
		int len = source.length();
		char c = '.';
		int key = 47;
		boolean last = false;
		int n = -1;
		while (true) {
			n++;
			// Each entry is c chars long; the char right after it gives the next length.
			String substring = source.substring(n, n + c);
			char[] charArray = substring.toCharArray();
			int j = 0;
			do {
				int mask;
				// At j = 9, j % 7 = 2, so the mask is 76 and the char is XORed with 47 ^ 76 = 99.
				switch (j % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 78;
					break;
				}
				charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				j++;
			} while (j < charArray.length);
			values[count++] = new String(charArray).intern();
			n += c;
			if (n < len) {
				c = source.charAt(n);
				continue;
			}
			if (last) {
				break;
			}
			source = "";
			len = source.length();
			c = 17;
			key = 43;
			n = -1;
			last = true;
		}
		names = values;
		TAG = names[3];
	}

	/**
	 * Set by fromNode or setContent; serialize skips it when it is null.
	 */
	private SignatureHolder content;

	public byte[] serialize(String prefix, String namespace) {
		XmlWriter xmlw = new XmlWriter(prefix, namespace);
		String[] values = StringTable.getTable();
		xmlw.writePrefixed(names[1], valid);
		// Unlike Envelope, both the child bytes and the final writeOpenTag of names[3] (TAG)
		// depend on the table being non-null.
		if (values != null) {
			if (content != null) {
				byte[] bytes = content.toBytes(prefix, namespace);
				xmlw.writeRawBytes(bytes);
			}
			xmlw.writeOpenTag(names[3]);
		}
		return xmlw.getOutput();
	}

	public static Payload fromNode(Node node) throws XmlException {
		String[] values = StringTable.getTable();
		Payload element = new Payload();
		NodeList nl = node.getChildNodes();
		// With a null table, i starts at the child count, so the loop never runs and an empty
		// Payload is returned.
		int i = nl.getLength();
		if (values != null) {
			if (i == 0) {
				throw new XmlException(names[0]);
			}
			element.setNode(node);
			i = 0;
		}
		while (i < nl.getLength()) {
			String localName = nl.item(i).getLocalName();
			// The search stops at the first match, and any later matching children are ignored.
			if ((values == null || localName != null) && localName.equals(names[2])) {
				SignatureHolder ce = SignatureHolder.parse(nl.item(i));
				element.setContent(ce);
				break;
			}
			++i;
			if (values == null) {
				break;
			}
		}
		return element;
	}

	public SignatureHolder getContent() {
		return content;
	}

	public void setContent(SignatureHolder content) {
		this.content = content;
	}

}
