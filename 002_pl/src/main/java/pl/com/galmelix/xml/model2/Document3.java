/*
 * Maps one XML element onto a Document3 that holds up to four parts: a header Attribute, content
 * Attributes, footer Parameters and a Summary. The static parse checks the element's local name,
 * walks its direct children and hands each recognized child to that part's own parser, storing the
 * result through the matching setter. Tag names and the error message come from lookupNames, which
 * the static initializer fills once when the class is loaded.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Document3 extends XmlElement {
	private static final String [] lookupNames;
	private Attribute header;
	private Attributes content;
	private Parameters footer;
	private Summary summary;

	public Attribute getHeader() {
		return header;
	}

	public void setHeader(Attribute header) {
		this.header = header;
	}

	public Attributes getContent() {
		return content;
	}

	public void setContent(Attributes content) {
		this.content = content;
	}

	public Parameters getFooter() {
		return footer;
	}

	public void setFooter(Parameters footer) {
		this.footer = footer;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public static final String ROOT_TAG;

	/**
	 * Returns a new Document3 whose fields stay null for any part with no matching child. When a
	 * part's tag appears more than once, the later child replaces the earlier one because each
	 * match calls the setter again. Throws XmlException if the element's local name differs from
	 * the expected root tag.
	 */
	public static Document3 parse(Node node) throws Exception {
		XmlElement[] elements = Attribute.getElements();
		if (node.getLocalName().equals(Document3.lookupNames[6])) {
			Document3 obj = new Document3();
			new ArrayList<BookCatalog>();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String name = children.item(i).getLocalName();
				// Children with a null local name, such as DOM text or comment nodes, are skipped
				// before any name comparison.
				if (elements != null) {
					if (name == null) {
						continue;
					}
					name = children.item(i).getLocalName();
				}
				// Each name test below runs only if the previous one failed, because a match ends
				// that iteration with continue; the order checked is header, content, footer, then
				// summary.
				boolean matches = name.equals(Document3.lookupNames[3]);
				if (elements != null) {
					if (matches) {
						Attribute item = Attribute
								.parse(children.item(i));
						obj.setHeader(item);
						continue;
					}
					matches = children.item(i).getLocalName()
							.equals(Document3.lookupNames[5]);
				}
				if (elements != null) {
					if (matches) {
						Attributes item = Attributes
								.fromNode(children.item(i));
						obj.setContent(item);
						continue;
					}
					matches = children.item(i).getLocalName()
							.equals(Document3.lookupNames[4]);
				}
				if (elements != null) {
					if (matches) {
						Parameters item = Parameters
								.parse(children.item(i));
						obj.setFooter(item);
						continue;
					}
					matches = children.item(i).getLocalName()
							.equals(Document3.lookupNames[1]);
				}
				if (matches) {
					Summary item = Summary
							.parse(children.item(i));
					obj.setSummary(item);
				}
				// When Attribute.getElements() returned null, the loop ends after the first child.
				if (elements == null) {
					break;
				}
			}
			return obj;
		} else {
			throw new XmlException(Document3.lookupNames[0]);
		}
	}

	static {

		// Decodes the lookup strings: every chunk is XOR-ed with a key
		// and a mask that depends on the character position.
		String[] strs = new String[7];
		// Strings are stored in the order they are decoded, so each lookupNames index used
		// elsewhere is fixed by its position here.
		int strIdx = 0;

		String cs =
				""
				;
		int mi = cs.length();
		int key = 85;
		char c = 40;
		int m = -1;
		boolean lastPart = false;
		next_chunk : for (;;) {
			m = m + 1;
			// The first chunk's length comes from c; each later chunk's length is the char stored
			// right after the previous chunk.
			char[] keys = cs.substring(m, m + c).toCharArray();
			int ii = 0;
			do {
				int mask;
				switch (ii % 7) {
					case 0 :
						mask = 109;
						break;
					case 1 :
						mask = 26;
						break;
					case 2 :
						mask = 125;
						break;
					case 3 :
						mask = 27;
						break;
					case 4 :
						mask = 126;
						break;
					case 5 :
						mask = 50;
						break;
					default :
						mask = 124;
						break;
				}
				// With key 85 at position 0 the combined mask is 85 ^ 109 = 56; the mask pattern
				// repeats every seven characters.
				keys[ii] = (char) (keys[ii] ^ (key ^ mask));
				ii = ii + 1;
			} while (ii < keys.length);
			strs[strIdx++] = new String(keys).intern();
			if ((m += c) < mi) {
				c = cs.charAt(m);
				continue next_chunk;
			}
			// Once the first source string is used up, one more pass reads a second string with
			// its own key and starting chunk length, and then the loop ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			cs = "";
			mi = cs.length();
			key = 118;
			c = 7;
			m = -1;
		}

		lookupNames = strs;
		ROOT_TAG = lookupNames[2];

	}

}
