/*
 * Holds a document element with an optional header item list and an optional footer, read from a
 * DOM node and written back as bytes. parseDocument checks the node's local name and walks its
 * children, handing matching ones to ItemList2.parse or Footer.parse. toBytes splices the header's
 * and footer's own bytes between two writes of the NAMES[0] name. Both methods read
 * ColorEntry.getGuard(), and whether it returns null decides which branches run.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends XmlNodeBase {

	public static final String ROOT_NAME;

	private ItemList2 header;

	private Footer footer;

	private static final String[] NAMES;

	public ItemList2 getHeader() {
		return header;
	}

	public void setHeader(ItemList2 header) {
		this.header = header;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	/**
	 * Builds a Document2 only when the node's local name equals NAMES[2], otherwise throws
	 * XmlException with NAMES[3] as its message; the new document keeps the node through setNode.
	 */
	public static Document2 parseDocument(Node node) throws Exception {
		final String[] sw = ColorEntry.getGuard();
		if (node.getLocalName().equals(NAMES[2])) {
			Document2 document = new Document2();
			document.setNode(node);
			NodeList items = node.getChildNodes();
			try {
				for (int i = 0; i < items.getLength(); i++) {
					final String localName = items.item(i).getLocalName();
					// With a null guard only the first child is examined: it becomes the footer if
					// its name matches NAMES[1], and the loop ends either way.
					if (sw == null) {
						if (localName.equals(NAMES[1])) {
							document.setFooter(Footer.parse(items.item(i)));
						}
						break;
					}
					// Text and comment children have no local name in DOM, so they are skipped
					// before any name comparison.
					if (localName == null) {
						continue;
					}
					// A later matching child replaces an earlier one, so with duplicates the last
					// header or footer wins.
					if (localName.equals(NAMES[1])) {
						ItemList2 header2 = ItemList2.parse(items.item(i));
						document.setHeader(header2);
					} else if (items.item(i).getLocalName().equals(NAMES[4])) {
						final Footer footer2 = Footer.parse(items.item(i));
						document.setFooter(footer2);
					}
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			return document;
		} else {
			throw new XmlException(NAMES[3]);
		}
	}

	/**
	 * Returns its argument unchanged, so the catch blocks rethrow the original exception.
	 */
	private static Exception unwrap(Exception exception) {
		return exception;
	}

	static {
		// Chunks fill the five name slots in order; the first chunk's length comes from the
		// initial value 20 and each later length from the char where the previous chunk ended.
		String[] names = new String[5];
		int i = 0;
		String encoded = "";
		int limit = encoded.length();
		int length = '\u0014';
		int key = 63;
		boolean lastPart = false;
		// the string table is stored xor-encoded in two parts of length-prefixed chunks
		for (int position = -1;;) {
			position++;
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				int mask;
				// Mask cycles through seven values by k % 7; for example char 8 takes case 1, mask
				// 32, so with key 63 it is xored with 63 ^ 32 = 31.
				switch (k % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 66;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[i++] = new String(chars).intern();
			// When the current part is used up, the second part starts with length 49 ('1') and
			// key 58, and the loop stops once that part is consumed too.
			position += length;
			if (position < limit) {
				length = encoded.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				encoded = "";
				limit = encoded.length();
				length = '1';
				key = 58;
				position = -1;
				lastPart = true;
			}
		}
		NAMES = names;
		ROOT_NAME = NAMES[0];
	}

	/**
	 * The header bytes are copied in only when the guard is non-null and a header is set; the
	 * footer needs only to be non-null.
	 */
	public byte[] toBytes(String name, String charsetName) {
		final XmlWriter xml = new XmlWriter(name, charsetName);
		final String[] sw = ColorEntry.getGuard();

		xml.writePrefixed(NAMES[0], valid);
		if (sw != null && header != null) {
			final byte[] headerBytes = header.toBytes(name, charsetName);
			xml.writeRawBytes(headerBytes);
		}
		if (footer != null) {
			final byte[] footerBytes = footer.toBytes(name, charsetName);
			xml.writeRawBytes(footerBytes);
		}
		xml.writeOpenTag(NAMES[0]);
		return xml.getOutput();
	}

}
