/*
 * Builds a Book from a DOM element. parse checks the element's local name against the decoded
 * NAMES table, walks its direct children, and fills a cover and a key-to-Contact page map by
 * calling Cover.parse and Contact.parse. The static block must finish first, because NAMES
 * supplies every compared name and the error message. Whether AttrEntry.marker() returns null
 * chooses between a short path that looks only at the first child and the full walk.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Book extends XmlNodeBase {

	/**
	 * Stays null unless parse finds a matching child, so callers of getCover must handle null.
	 */
	private Cover cover = null;
	/**
	 * Starts as an empty map, so a Book with no page-list child still returns a non-null map.
	 * setPages keeps the caller's map reference rather than a copy.
	 */
	private HashMap<String, Contact> pages = new HashMap<String, Contact>();
	public static final String ELEMENT_A;
	public static final String ELEMENT_B;
	/**
	 * Filled once by the static block below. parse reads entries 0 to 5, and the public constants
	 * alias entries 6 and 1.
	 */
	private static final String[] NAMES;

	static {
		// decodes the string table
		String[] obfScratch = new String[7];
		int obfScratchPtr = 0;
		String obfStr = "";
		int obfStrLength = obfStr.length();
		int obfLength = 13;
		int obfCursor = -1;
		decode: for (;;) {
			int obfKey = 23;
			obfCursor++;
			String obfSegment = obfStr.substring(obfCursor, obfCursor + obfLength);
			int obfMode = -1;
			for (;;) {
				char[] obfCharArray = obfSegment.toCharArray();
				int obfCharArrayLength = obfCharArray.length;
				int obfCharArrayIndex = 0;
				boolean obfCondition = obfCharArrayLength > 1;

				while (!obfCondition || obfCharArrayIndex < obfCharArrayLength) {
					int obfMask;
					// The mask repeats every seven positions. Each char is XORed with the current
					// key XOR that mask, so its result depends on both its position and the pass.
					switch (obfCharArrayIndex % 7) {
					case 0:
						obfMask = 11;
						break;
					case 1:
						obfMask = 120;
						break;
					case 2:
						obfMask = 99;
						break;
					case 3:
						obfMask = 7;
						break;
					case 4:
						obfMask = 20;
						break;
					case 5:
						obfMask = 8;
						break;
					default:
						obfMask = 110;
					}
					obfCharArray[obfCharArrayIndex] = (char) (obfCharArray[obfCharArrayIndex] ^ (obfKey ^ obfMask));
					obfCharArrayIndex++;
					obfCondition = true;
				}

				obfSegment = new String(obfCharArray).intern();
				// obfMode is -1 on the first pass, which takes the default branch, and 0 on the
				// second pass, which takes case 0.
				switch (obfMode) {
				case 0:
					obfScratch[obfScratchPtr++] = obfSegment;
					obfCursor += obfLength;
					if (obfCursor < obfStrLength) {
						// The next segment's length is read from the char at the cursor, so
						// segments are length-prefixed. NAMES is assigned only when the second
						// source string runs out.
						obfLength = obfStr.charAt(obfCursor);
						break;
					}
					NAMES = obfScratch;
					ELEMENT_A = NAMES[6];
					ELEMENT_B = NAMES[1];
					break decode;
				default:
					obfScratch[obfScratchPtr++] = obfSegment;
					obfCursor += obfLength;
					if (obfCursor < obfStrLength) {
						obfLength = obfStr.charAt(obfCursor);
						continue decode;
					}
					obfStr = "";
					obfStrLength = obfStr.length();
					obfLength = 50;
					obfCursor = -1;
				}
				obfKey = 78;
				obfCursor++;
				obfSegment = obfStr.substring(obfCursor, obfCursor + obfLength);
				obfMode = 0;
			}
		}
	}

	public HashMap<String, Contact> getPages() {
		return pages;
	}

	public void setPages(HashMap<String, Contact> pages) {
		this.pages = pages;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public static Book parse(Node node) throws Exception {
		String obfMarker = AttrEntry.marker();

		if (node.getLocalName().equals(NAMES[2])) {
			Book book = new Book();
			// Only Book records its source node here; the Options and Settings2 parsers in this
			// document never call setNode.
			book.setNode(node);
			NodeList children = node.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				// without a marker only the first child is read, and only as a cover
				if (obfMarker == null) {
					if (children.item(i).getLocalName().equals(NAMES[3])) {
						book.setCover(Cover.parse(children.item(i)));
					}
					break;
				}

				if (children.item(i).getLocalName() != null
						&& children.item(i).getLocalName().equals(NAMES[3])) {
					// A fresh map is built for each page-list child, so if several appear, only
					// the last one's pages remain. Within one list, a repeated key keeps the later
					// Contact.
					HashMap<String, Contact> hashmap = new HashMap<String, Contact>();
					NodeList pages = children.item(i).getChildNodes();

					for (int j = 0; j < pages.getLength(); j++) {
						if (pages.item(j).getLocalName() != null
								&& pages.item(j).getLocalName().equals(NAMES[0])) {
							Contact contact = Contact.parse(pages.item(j));
							hashmap.put(contact.getKey(), contact);
						}
					}

					book.setPages(hashmap);
				}

				// This test is separate from the page-list test and uses a different name. If
				// several cover children appear, the last one parsed wins.
				if (children.item(i).getLocalName() != null
						&& children.item(i).getLocalName().equals(NAMES[4])) {
					book.setCover(Cover.parse(children.item(i)));
				}

			}

			return book;
		} else {
			// A root with any other name raises XmlException with a table message instead of
			// returning null.
			throw new XmlException(NAMES[5]);
		}
	}
}
