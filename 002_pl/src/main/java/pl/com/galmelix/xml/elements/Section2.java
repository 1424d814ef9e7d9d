/*
 * Models a section element made of a header, an optional footer and an optional body, in the same
 * shape as Report. parse hands each direct DOM child, by local name, to the CompositeElement,
 * Footer or Body parser. serialize writes header, footer and body in that order through an
 * XmlWriter and then writes TAG. Names and the error text come from a string table decoded in the
 * static initializer. AbstractMessage.getKeyTable() gates both child parsing and footer output.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlElement {

	public static final String TAG;
	
	private CompositeElement header =null;
	
	private Footer footer = null;
	private Body body=null;

	private static final String[] strings;

	static {
		// Decodes the string table in two passes, each pass with its own key
		String tmp[]=new String[6];
		int pos = 0;
		String source = "";
		int end = source.length();
		char c = '\u0016';
		int start = -1;
		int key = 108;
		boolean lastPass = false;
		// Same two-pass scheme as Report, with different masks and keys; it fills six entries, and
		// entry 0 becomes TAG.
		while (true) {
			start++;
			char[] chars = source.substring(start, start + c).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 42;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			tmp[pos++] = new String(chars).intern();
			start += c;
			if (start < end) {
				c = source.charAt(start);
				continue;
			}
			if (lastPass) {
				break;
			}
			source = "";
			end = source.length();
			c = '3';
			start = -1;
			key = 98;
			lastPass = true;
		}
		strings = tmp;
		TAG = strings[0];
	}

	public CompositeElement getHeader() {
		return header;
	}

	public void setHeader(CompositeElement header) {
		this.header = header;
	}

	public byte[] serialize(String docName, String namespace) {
		XmlWriter writer = new XmlWriter(docName, namespace);
		final int[] keyTable = AbstractMessage.getKeyTable();
		writer.writePrefixed(strings[5], dirty);
		// The header is written whatever the key table holds; only the footer depends on it.
		writer.writeRawBytes(header.encode(docName + "", namespace));
		if (keyTable == null && (footer != null)) {
			writer.append(footer.serialize(docName + "", namespace));
		}
		// The body is written whenever it is set, regardless of the key table.
		if (body != null) {
			writer.append(body.serialize(docName + "", namespace));
		}
		// Entry 0 is TAG, written after all children.
		writer.writeOpenTag(strings[0]);
		return writer.getOutput();
	}

	public static Section2 parse(Node node) throws XmlException {
	
		Section2 section = new Section2();
		section.setNode(node);
		final int[] keyTable = AbstractMessage.getKeyTable();
		NodeList children = node.getChildNodes();

		// When keyTable is non-null, this loop parses nothing and the section keeps only its node.
		for (int i = 0; keyTable == null && i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			localName = children.item(i).getLocalName();
			// A repeated header, footer or body replaces the earlier one, and unknown names are
			// ignored.
			if (localName.equals(strings[2])) {
				section.setHeader(CompositeElement.parse(children
						.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[3])) {
				section.setFooter(Footer.parse(children.item(i)));
			}
			else if (children.item(i).getLocalName()
					.equals(strings[1])) {
				section.setBody(Body.parse(children.item(i)));
			}
		}
		// Only a node with no children at all is rejected; a missing header is not checked here.
		if (children.getLength() == 0) {
			throw new XmlException(strings[4]);
		}
	
		return section;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

}
