/*
 * Builds a PageList2 from a DOM element by checking its local name against the lookup table, then
 * passing each child element with the matching name to Page.parse and keeping the results in
 * document order. Children with other names are ignored. The collected list replaces the field's
 * default list through setPages, and getPages returns the stored list itself, so callers see and
 * make changes on the same list.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PageList2 extends XmlNodeBase {

	public static final String elementName;
	private ArrayList<Page> pages = new ArrayList<Page>();

	static private final String[] lookupNames;
	// decodes the element names and error messages used by this class
	static {
		String[] strings = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int key = 88;
		boolean secondTable = false;
		int offset = -1;
		while (true) {
			offset++;
			// Cuts the next chunk; its length comes from the initial value or from the char that
			// followed the previous chunk.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 99;
					break;
				}
				// XORs each char with key ^ mask, the mask chosen by position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			} else if (!secondTable) {
				secondTable = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 11;
				key = 91;
				offset = -1;
			} else {
				break;
			}
		}
		lookupNames = strings;
		elementName = lookupNames[2];
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

	public static PageList2 parseList(Node nd) throws Exception {
		PageList2 result = new PageList2();
		// A new list is filled and set at the end, so the list made by the field initializer is
		// dropped.
		ArrayList<Page> pages = new ArrayList<Page>();
		Node list = nd;
		if (!list.getLocalName().equals(lookupNames[1])) {
			// A wrong element name stops parsing with an XmlException whose message is taken from
			// the lookup table.
			throw new XmlException(lookupNames[3]);
		}
		NodeList children = list.getChildNodes();
		int i;
		for (i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// The null check comes first so that text and comment children are skipped without
			// calling equals on null.
			if ((child.getLocalName() != null) && child.getLocalName().equals(lookupNames[0])) {
				Page pg = Page.parse(child);
				pages.add(pg);
			}
		}
		result.setPages(pages);
		return result;
	}
}
