package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PageList extends XmlElement {
	private static final String [] lookupNames;
	private ArrayList<BookCatalog> pages;

	public ArrayList<BookCatalog> getPages() {
		return pages;
	}

	public void setPages(ArrayList<BookCatalog> pages) {
		this.pages = pages;
	}

	public static final String PAGE_TAG;

	/**
	 * Only a node with a null local name is rejected, with XmlException; any element is accepted
	 * whatever its name. Pages keep document order, and repeats are all kept.
	 */
	public static PageList parse(Node node) throws Exception {
		XmlElement[] elements = Attribute.getElements();
		if (node.getLocalName() != null) {
			PageList obj = new PageList();
			ArrayList<BookCatalog> list = new ArrayList<BookCatalog>();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// If Attribute.getElements() returned null, the object comes back before setPages,
				// so getPages on it returns null.
				if (elements == null) {
					return obj;
				}
				String name = children.item(i).getLocalName();
				if (name != null) {
					name = children.item(i).getLocalName();
					if (name.equals(PageList.lookupNames[1])) {
						Node node1 = children.item(i);
						BookCatalog item = BookCatalog
								.fromNode(node1);
						list.add(item);
					}
				}
			}
			obj.setPages(list);
			return obj;
		} else {
			throw new XmlException(PageList.lookupNames[2]);
		}
	}

	/**
	 * Both charset arguments are passed unchanged to the XmlWriter and to every page's toBytes, so
	 * the whole output shares one encoding.
	 */
	public byte[] serialize(String ENCODING, String localCharset) {
		XmlWriter wr = new XmlWriter(ENCODING, localCharset);
		XmlElement[] elements = Attribute.getElements();
		wr.writePrefixed(PageList.lookupNames[0], XmlElement.lineBreak);
		// When Attribute.getElements() returns null, only the prefix is written.
		if (elements != null) {
			// A null pages list writes no entries, but the closing tag is still written.
			if (pages != null) {
				for (BookCatalog item : pages) {
					byte[] subElement = item.toBytes(ENCODING,
							localCharset);
					wr.writeRawBytes(subElement);
				}
			}
			wr.writeOpenTag(PageList.lookupNames[3]);
		}
		return wr.getOutput();
	}

	static {

		// Decodes the lookup strings: every chunk is XOR-ed with a key
		// and a mask that depends on the character position.
		String[] strs = new String[4];
		int strIdx = 0;

		String cs =
				""
				;
		int mi = cs.length();
		int key = 112;
		char c = 14;
		int m = -1;
		boolean lastPart = false;
		next_chunk : for (;;) {
			m = m + 1;
			char[] keys = cs.substring(m, m + c).toCharArray();
			int ii = 0;
			do {
				int mask;
				switch (ii % 7) {
					case 0 :
						mask = 25;
						break;
					case 1 :
						mask = 1;
						break;
					case 2 :
						mask = 103;
						break;
					case 3 :
						mask = 107;
						break;
					case 4 :
						mask = 114;
						break;
					case 5 :
						mask = 118;
						break;
					default :
						mask = 65;
						break;
				}
				// With key 112 at position 0 the combined mask is 112 ^ 25 = 105; the pattern
				// repeats every seven characters.
				keys[ii] = (char) (keys[ii] ^ (key ^ mask));
				ii = ii + 1;
			} while (ii < keys.length);
			strs[strIdx++] = new String(keys).intern();
			if ((m += c) < mi) {
				c = cs.charAt(m);
				continue next_chunk;
			}
			// A second pass with key 59 and a starting chunk length of 28 follows the first, and
			// then the loop ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			cs = "";
			mi = cs.length();
			key = 59;
			c = 28;
			m = -1;
		}

		lookupNames = strs;
		// PAGE_TAG is the same string that serialize writes last.
		PAGE_TAG = lookupNames[3];

	}

}
