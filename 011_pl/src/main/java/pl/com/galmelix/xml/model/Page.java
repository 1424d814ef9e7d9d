/*
 * Builds a Page from a DOM element: parse checks the element's local name against an entry of the
 * static lookup table, then scans its children and hands those with one matching name to
 * Document2.parse as the header and those with another to ItemGroup2.parse as the body. The lookup
 * table is filled once by the static initializer, so both that check and the public elementName
 * depend on it. Header or body stays null if no matching child appears, and a later matching child
 * replaces an earlier one.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Page extends XmlNodeBase {

	public static final String elementName;
	private Document2 header;
	private ItemGroup2 body;

	static private final String[] lookupNames;
	// decodes the element names and error messages used by this class
	static {
		String[] strings = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 18;
		int key = 35;
		boolean secondTable = false;
		int offset = -1;
		// Each pass cuts one chunk, whose length was read earlier, and stores it decoded at the
		// next free slot of strings.
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 66;
					break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles through seven values by
				// position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			// The char right after a chunk gives the next chunk's length; when the first table
			// ends, a second table with its own first length and key is read, and the loop stops
			// after that.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			} else if (!secondTable) {
				secondTable = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 39;
				key = 77;
				offset = -1;
			} else {
				break;
			}
		}
		lookupNames = strings;
		elementName = lookupNames[4];
	}

	public static Page parse(Node nd) throws Exception {
		Page res = new Page();
		Node page = nd;
		// Uses getLocalName, which only namespace-aware DOM nodes fill in, so the node must come
		// from such a parser.
		if (!page.getLocalName().equals(lookupNames[1])) {
			throw new XmlException(lookupNames[3]);
		}
		NodeList children = page.getChildNodes();
		int i;
		for (i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text, comment and whitespace children have no local name and are skipped here.
			if (child.getLocalName() != null) {
				if (child.getLocalName().equals(lookupNames[0])) {
					Document2 header = Document2.parse(child);
					res.setHeader(header);
				} else if (child.getLocalName().equals(lookupNames[2])) {
					res.setBody(ItemGroup2.parse(child));
				}
			}
		}
		return res;
	}


	public Document2 getHeader() {
		return header;
	}

	public void setHeader(Document2 header) {
		this.header = header;
	}
	public ItemGroup2 getBody() {
		return body;
	}

	public void setBody(ItemGroup2 body) {
		this.body = body;
	}
}
