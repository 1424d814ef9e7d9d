/*
 * Builds a Page3 tree object from a DOM element by matching each child's local name against a
 * table of decoded names and handing the child to the matching element parser. A state value read
 * once from TextElement before the loop chooses between a short path, which looks only at the
 * first child for Content, and a full scan that fills header, body, footer, sidebar, menu and
 * content. The static initializer must fill elementNames before parse runs, since every tag
 * comparison and the error message read from it.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Sidebar;

public class Page3 extends AbstractXmlNode {
	/**
	 * Set from the last slot of the decoded table once the static block finishes.
	 */
	public final static String pageTag;
	protected AttributedElement header;
	protected ContentElement body;
	protected ValueElement footer;
	protected Sidebar sidebar;
	protected TextElement menu;
	protected Content content;

	public static Page3 parse(Node node, int index)
			throws XmlException {
		// Read once per call, so every child of this node goes down the same branch.
		int state = TextElement.checkState();
		
		if (node.getLocalName().equals(elementNames[1])) {
			Page3 page = new Page3();
			page.setNode(node);
			page.setIndex(index);
			
			NodeList list = node.getChildNodes();
			
			for (int i = 0; i < list.getLength(); i = i + 1) {
				String tag = list.item(i).getLocalName();
				if (state != 0) {
					// with the state flag set only the first child is examined
					if (tag.equals(elementNames[3])) {
						page.setContent(Content.parse(list.item(i), index));
					}
					break;
				}
				// Text and comment children have no local name and are skipped here.
				if (tag == null) {
					continue;
				}
				tag = list.item(i).getLocalName();
				if (tag.equals(elementNames[3])) {
					// A later child with the same tag replaces the object set by an earlier one.
					AttributedElement header = AttributedElement.parse(list.item(i), index);
					page.setHeader(header);
				} else if (list.item(i).getLocalName().equals(elementNames[4])) {
					ContentElement body = ContentElement.parse(list.item(i), index);
					page.setBody(body);
				} else if (list.item(i).getLocalName().equals(elementNames[0])) {
					ValueElement footer = ValueElement.parse(list.item(i), index);
					page.setFooter(footer);
				} else if (list.item(i).getLocalName().equals(elementNames[2])) {
					Sidebar sidebar = Sidebar.fromNode(list.item(i));
					page.setSidebar(sidebar);
				} else if (list.item(i).getLocalName().equals(elementNames[7])) {
					TextElement menu = TextElement.parse(list.item(i));
					page.setMenu(menu);
				} else if (list.item(i).getLocalName().equals(elementNames[5])) {
					// Content can come either from this tag or from the first-child short path
					// above.
					page.setContent(Content.parse(list.item(i), index));
				}
			}
			
			return page;
		}
		// Thrown when the node's own local name is not the expected page tag.
		throw new XmlException(elementNames[6]);
	}

	public AttributedElement getHeader() {
		return header;
	}

	public void setHeader(AttributedElement header) {
		this.header = header;
	}	

	public ContentElement getBody() {
		return body;
	}

	public void setBody(ContentElement body) {
		this.body = body;
	}

	public ValueElement getFooter() {
		return footer;
	}

	public void setFooter(ValueElement footer) {
		this.footer = footer;
	}

	public Sidebar getSidebar() {
		return sidebar;
	}

	public void setSidebar(Sidebar sidebar) {
		this.sidebar = sidebar;
	}

	public TextElement getMenu() {
		return menu;
	}

	public void setMenu(TextElement menu) {
		this.menu = menu;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
	
	private static final String[] elementNames;

	// decodes the tag names and messages from two length-prefixed encoded strings
	static {
		// Room for nine names; count indexes the next free slot across both parts.
		String[] names = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\n';
		int key = 13;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			// Each chunk begins one position after its length character, so pos is advanced past
			// it first.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 12;
						break;
				}
				// For example, with key 13 and k = 8, k % 7 is 1, the mask is 89, and the char is
				// XORed with 13 ^ 89 = 84.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			// The character right after a chunk gives the next chunk's length.
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else if (!lastPart) {
				encoded = "";
				encodedLength = "".length();
				chunkLength = '\u0012';
				key = 28;
				pos = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		elementNames = names;
		pageTag = elementNames[8];
	}
}
