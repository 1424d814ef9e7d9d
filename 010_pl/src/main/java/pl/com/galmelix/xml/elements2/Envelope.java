/*
 * Maps one XML element to a Header child and a Payload child, and back. fromNode walks the DOM
 * children of a node and passes the first child with a known local name to Header.parse or
 * Payload.fromNode. serialize asks each child that is present for its own bytes and splices them
 * into one XmlWriter output. Element names come from the string table built once in the static
 * block, so TAG and the names used are fixed when the class loads. Both methods call
 * StringTable.getTable() and take a different path when it returns null.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {

	public static final String TAG;

	private static final String[] names;

	// decodes the length-prefixed, xor-encoded string table
	static {
		String[] values = new String[5];
		int count = 0;
		String source = "";
		int len = source.length();
		// c is the length of the next entry and key is combined with a per-position mask; after
		// each entry, the char that follows it gives the next length.
		char c = 18;
		int key = 78;
		boolean last = false;
		int n = -1;
		while (true) {
			n++;
			String substring = source.substring(n, n + c);
			char[] charArray = substring.toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles over seven values by position; at j = 8, j % 7 = 1, so the char
				// is XORed with 78 ^ 98 = 44.
				switch (j % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 123;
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
			// The first pass has ended; a second pass restarts with its own length and key, and
			// last stops the loop after that pass.
			source = "";
			len = source.length();
			c = 17;
			key = 112;
			n = -1;
			last = true;
		}
		names = values;
		TAG = names[4];
	}

	/**
	 * Set by fromNode or setHeader; serialize writes it only when it is non-null and the table is
	 * non-null.
	 */
	private Header header;

	private Payload body;

	public byte[] serialize(String prefix, String namespace) {
		String[] values = StringTable.getTable();
		XmlWriter xmlw = new XmlWriter(prefix, namespace);
		xmlw.writePrefixed(names[2], valid);
		if (values != null) {
			if (header != null) {
				byte[] bytes = header.serialize(prefix, namespace);
				xmlw.writeRawBytes(bytes);
			}
		}
		if (body != null) {
			byte[] bytes = body.serialize(prefix, namespace);
			xmlw.writeRawBytes(bytes);
		}
		// names[4] is the same string as TAG and is written after the child bytes.
		xmlw.writeOpenTag(names[4]);
		return xmlw.getOutput();
	}

	public static Envelope fromNode(Node node) throws XmlException {
		Envelope element = new Envelope();
		String[] values = StringTable.getTable();
		NodeList nl = node.getChildNodes();
		// With a null table, i starts at the child count, so the loop is skipped and an empty
		// Envelope is returned.
		int i = nl.getLength();
		if (values != null) {
			// A node with no children is rejected before any scanning.
			if (i == 0) {
				throw new XmlException(names[1]);
			}
			element.setNode(node);
			i = 0;
		}
		// The scan stops at the first child named names[0] or names[3], so at most one of header
		// and body is set per call.
		while (i < nl.getLength()) {
			String localName = nl.item(i).getLocalName();
			if (values == null || localName != null) {
				boolean matches = localName.equals(names[0]);
				if (values != null) {
					if (matches) {
						Header hdr = Header.parse(nl.item(i));
						element.setHeader(hdr);
						break;
					}
					matches = nl.item(i).getLocalName().equals(names[3]);
				}
				if (matches) {
					Payload payload = Payload.fromNode(nl.item(i));
					element.setBody(payload);
					break;
				}
			}
			++i;
			if (values == null) {
				break;
			}
		}
		return element;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Payload getBody() {
		return body;
	}

	public void setBody(Payload body) {
		this.body = body;
	}

}
