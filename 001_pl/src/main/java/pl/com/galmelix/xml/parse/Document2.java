/*
 * Holds the parsed parts of a document and exposes them through the DocumentParts getters; style,
 * metadata and theme always return null. Its static block decodes a string table in two passes,
 * each with its own key and start length, into eight slots. Those entries serve as the tag name,
 * the expected child names and the error text. parse builds an instance from a DOM node in one of
 * two modes, chosen by whether Util.getNames() returns null. In the null case it checks the root
 * name and sends each named child to the matching part parser; otherwise it reads only footer
 * children. parse never sets summary.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class Document2 extends NodeBase implements DocumentParts {
	
	public static final String tagName;

	private static final String[] fragments;
	
	static {
		// decodes the string table, stored in two packed parts with their own keys
		String[] decoded = new String[8];
		int count = 0;
		String element0 = "";
		int limit0 = element0.length();
		char length0 = (char) 51;
		int check = 59;
		boolean secondPart = false;
		int look = -1;
		while (true) {
			look++;
			// Each character is XORed with check combined with a constant picked by position mod
			// 7; both parts share these constants but differ in check.
			char[] c0 = element0.substring(look, look + length0).toCharArray();
			for (int j0 = 0; j0 < c0.length; j0++) {
				switch (j0 % 7) {
					case 0 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 118));
						break;
					case 1 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 87));
						break;
					case 2 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 116));
						break;
					case 3 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 6));
						break;
					case 4 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 6));
						break;
					case 5 :
						c0[j0] = (char) (c0[j0] ^ (check ^ 35));
						break;
					default :
						c0[j0] = (char) (c0[j0] ^ (check ^ 64));
				}
			}
			decoded[count++] = (new String(c0)).intern();
			look += length0;

			if (look < limit0) {
				length0 = element0.charAt(look);
				continue;
			}
			if (secondPart) {
				break;
			}
			// When the first part runs out, decoding switches to the second part with a new start
			// length and key. secondPart makes the next exhaustion end the loop.
			element0 = "";
			limit0 = element0.length();
			length0 = (char) 13;
			look = -1;
			check = 98;
			secondPart = true;
		}
		// Both parts together must yield at most eight chunks, or class initialisation fails on
		// the array bound.
		fragments = decoded;
		tagName = fragments[3];
	}
	
	private Header header;

	private Details details;

	private ConfigBlock summary;

	private Notes notes;

	private ExtraElement extra;

	private EntryList footer;
	
	public Document2() {
	}

	@Override
	public Header getHeader() {
		return header;
	}

	public void setHeader(Header bl) {
		this.header = bl;
	}

	@Override
	public Details getDetails() {
		return details;
	}

	public void setDetails(Details cl) {
		this.details = cl;
	}

	@Override
	public ConfigBlock getSummary() {
		return summary;
	}

	public void setSummary(ConfigBlock al) {
		this.summary = al;
	}

	@Override
	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes dl) {
		this.notes = dl;
	}

	@Override
	public ExtraElement getExtra() {
		return extra;
	}

	public void setExtra(ExtraElement el) {
		this.extra = el;
	}

	@Override
	public EntryList getFooter() {
		return footer;
	}

	public void setFooter(EntryList fl) {
		this.footer = fl;
	}

	public static Document2 parse(Node config) throws Exception {
		String[] tokens = Util.getNames();
		final Document2 document2 = new Document2();
		// The root element's name is verified only in the mode without tokens.
		if (null == tokens) {
			if (!config.getLocalName().equals(fragments[4])) {
				throw new XmlEngineException(fragments[0]);
			}
		}
		NodeList list = config.getChildNodes();
		Node child;
		String name;
		int i = 0;
		// with tokens present the first child is read before the bounds check
		boolean checkBounds = null == tokens;
		while (true) {
			if (checkBounds && i >= list.getLength()) {
				return document2;
			}
			checkBounds = true;
			child = list.item(i);
			name = child.getLocalName();
			// In token mode a child named entry 5 becomes the footer, while the other mode treats
			// that same name as a header.
			if (null != tokens) {
				if (name.equals(fragments[5])) {
					EntryList footer = EntryList.fromNode(child);
					document2.setFooter(footer);
				}
			} else if (null != name) {
				name = child.getLocalName();
				if (name.equals(fragments[5])) {

					Header header = Header.parse(child);

					// Each setter replaces its field, so when a name repeats the last matching
					// child wins.
					document2.setHeader(header);

				} else if (child.getLocalName().equals(
						fragments[2])) {

					Details details = Details.parse(child);

					document2.setDetails(details);

				} else if (child.getLocalName().equals(
						fragments[6])) {

					Notes notes = Notes.parse(child);
					document2.setNotes(notes);

				} else if (child.getLocalName().equals(
						fragments[1])) {

					ExtraElement extra = ExtraElement.parse(child);
					document2.setExtra(extra);

				} else if (child.getLocalName().equals(
						fragments[7])) {
					EntryList footer = EntryList.fromNode(child);
					document2.setFooter(footer);
				}
			}
			i++;
		}
	}

	/**
	 * These parts are never stored, so callers must handle null.
	 */
	@Override
	public Style getStyle() {
		return null;
	}

	@Override
	public Metadata getMetadata() {
		return null;
	}

	@Override
	public Theme getTheme() {
		return null;
	}

}
