/*
 * Holds one element group read from a DOM node: a title, footer, summary, notes, author and links,
 * each built by its own type's parser. fromNode accepts only a node whose local name matches one
 * table entry. It then walks the direct children and passes each recognised child to the matching
 * parser, storing the result through the setters. The name table is filled once by the static
 * initializer, so every lookup compares against the same interned strings.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class ElementGroup extends XmlBase {

	public static final String ROOT_NAME;

	private Title title;

	private Properties2 footer;

	private StringListNode summary;

	private Footer2 notes;

	private TextNode author;

	private Links links;

	/**
	 * Name table filled by the static initializer; fromNode compares local names against its
	 * entries by index.
	 */
	private static final String[] NAMES;

	// Decodes the packed name table: two packed parts, each a run of length-prefixed chunks XOR-ed with a key and a 7-step mask
	static {
		// Count advances once per chunk, so both parts together must yield at most 9 chunks or the
		// store fails.
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 24;
		// Starting at -1 means the increment below makes the first chunk begin at 0: substring(0,
		// 24), then position becomes 24.
		int position = -1;
		int key = 114;
		boolean secondPart = false;
		while(true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0 :
					mask = 57;
					break;
				case 1 :
					mask = 52;
					break;
				case 2 :
					mask = 47;
					break;
				case 3 :
					mask = 91;
					break;
				case 4 :
					mask = 6;
					break;
				case 5 :
					mask = 3;
					break;
				default :
					mask = 91;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < packedLength) {
				// The char just after a chunk gives the next chunk's length, and the loop's
				// increment skips past it, so at 24 the next chunk starts at 25.
				chunkLength = packed.charAt(position);
				continue;
			}
			if(secondPart)
				break;
			// The second part restarts at -1 with its own key and a first chunk length of 8.
			packed = "";
			packedLength = "".length();
			chunkLength = 8;
			position = -1;
			key = 66;
			secondPart = true;
		}
		NAMES = decoded;
		ROOT_NAME = NAMES[1];
	}

	public TextNode getAuthor() {
		return author;
	}

	public void setAuthor(TextNode author) {
		this.author = author;
	}

	public Footer2 getNotes() {
		return notes;
	}

	public void setNotes(Footer2 notes) {
		this.notes = notes;
	}

	public StringListNode getSummary() {
		return summary;
	}

	public void setSummary(StringListNode summary) {
		this.summary = summary;
	}

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	public Properties2 getFooter() {
		return footer;
	}

	public void setFooter(Properties2 footer) {
		this.footer = footer;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public static ElementGroup fromNode(Node node) throws Exception {
		if(node.getLocalName().equals(NAMES[6])) {
			ElementGroup eg = new ElementGroup();
			NodeList nodes = node.getChildNodes();
			for(int i = 0; i < nodes.getLength(); i++) {
				// Text and comment children have no local name and are skipped.
				if(nodes.item(i).getLocalName() != null) {
					Node itd = nodes.item(i);
					// Unmatched children are ignored, and a repeated child overwrites the value
					// set by an earlier one.
					if(itd.getLocalName().equals(NAMES[3]))
						eg.setTitle(Title.fromNode(nodes.item(i)));
					else if(nodes.item(i).getLocalName().equals(NAMES[2]))
						eg.setFooter(Properties2.fromNode(nodes.item(i)));
					else if(nodes.item(i).getLocalName().equals(NAMES[4]))
						eg.setLinks(Links.fromNode(nodes.item(i)));
					else if(nodes.item(i).getLocalName().equals(NAMES[0]))
						eg.setSummary(StringListNode.parseStrings(nodes.item(i)));
					else if(nodes.item(i).getLocalName().equals(NAMES[5]))
						eg.setNotes(Footer2.fromNode(nodes.item(i)));
					else if(nodes.item(i).getLocalName().equals(NAMES[7]))
						eg.setAuthor(TextNode.parse(nodes.item(i)));
				}
			}
			return eg;
		}
		// Any node whose name does not match ends parsing with an XmlException carrying a table
		// entry as its message.
		throw new XmlException(NAMES[8]);
	}

}
