/*
 * Builds a Document2 from a DOM element. parse checks the element's local name against the tag
 * table, walks the child nodes and hands each recognised child to that type's own parser, storing
 * the result through the matching setter. The tag table is filled once in the static initializer,
 * which also sets rootTag. Guard.readFlag is read once per call and decides whether parse looks at
 * every child or only at the first one. The overriding getters return whatever parse stored, so a
 * field stays null if its child never appeared.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document2 extends XmlNodeBase implements Container {

	/**
	 * Set at the very end of the static initializer from entry 2 of the tag table.
	 */
	public static final String rootTag;
	/**
	 * Holds twelve entries. parse matches child local names against them by index, and entry 4 is
	 * the message of the exception thrown for a wrong element.
	 */
	private static final String[] tagNames;

	private Meta style;
	private Links scripts;
	private Properties2 layout;
	private ValueNode header;
	private Details footer;
	private Notes sidebar;
	private LabelNode index3;
	private PageList pages;
	private Definition meta;

	@Override
	public Definition getMeta() {
		return meta;
	}

	public void setMeta(Definition meta) {
		this.meta = meta;
	}

	@Override
	public ValueNode getHeader() {
		return header;
	}

	public void setHeader(ValueNode header) {
		this.header = header;
	}

	@Override
	public Details getFooter() {
		return footer;
	}

	public void setFooter(Details footer) {
		this.footer = footer;
	}

	@Override
	public Notes getSidebar() {
		return sidebar;
	}

	public void setSidebar(Notes rightSide) {
		this.sidebar = rightSide;
	}

	@Override
	public LabelNode getIndex3() {
		return index3;
	}

	public void setIndex(LabelNode index) {
		this.index3 = index;
	}

	@Override
	public PageList getPages() {
		return pages;
	}

	public void setPages(PageList pages) {
		this.pages = pages;
	}

	@Override
	public Meta getStyle() {
		return style;
	}

	public void setStyle(Meta style) {
		this.style = style;
	}

	@Override
	public Links getScripts() {
		return scripts;
	}

	public void setScripts(Links scripts) {
		this.scripts = scripts;
	}

	@Override
	public Properties2 getLayout() {
		return layout;
	}

	public void setLayout(Properties2 layout) {
		this.layout = layout;
	}

	/**
	 * Each branch just calls a setter, so if a tag repeats, the last such child wins. A child
	 * matching entry 9 fills header in the full pass but layout when the flag is cleared.
	 */
	public static Document2 parse(Node elem) throws Exception {
		int flag = Guard.readFlag();
		// The element's local name must be non-null here, otherwise the equals call throws
		// NullPointerException.
		if (elem.getLocalName().equals(tagNames[3])) {
			Document2 node = new Document2();
			NodeList children = elem.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (flag == 0) {
					// with the flag cleared only the first child is looked at, and only as layout
					if (child.getLocalName().equals(tagNames[9])) {
						node.setLayout(Properties2.parseMap(child));
					}
					break;
				}
				// Nodes such as text and comments have a null local name and are skipped, which
				// keeps the equals calls below from throwing.
				if (child.getLocalName() != null) {
					if (child.getLocalName().equals(tagNames[9])) {
						node.setHeader(ValueNode.fromNode(child));
					} else if (child.getLocalName().equals(tagNames[6])) {
						node.setFooter(Details.parse(child));
					} else if (child.getLocalName().equals(tagNames[0])) {
						node.setSidebar(Notes.parse(child));
					} else if (child.getLocalName().equals(tagNames[1])) {
						node.setIndex(LabelNode.fromNode(child));
					} else if (child.getLocalName().equals(tagNames[7])) {
						node.setPages(PageList.parse(child));
					} else if (child.getLocalName().equals(tagNames[5])) {
						node.setMeta(Definition.fromNode(child));
					} else if (child.getLocalName().equals(tagNames[8])) {
						node.setStyle(Meta.parse(child));
					} else if (child.getLocalName().equals(tagNames[10])) {
						node.setScripts(Links.parse(child));
					} else if (child.getLocalName().equals(tagNames[11])) {
						node.setLayout(Properties2.parseMap(child));
					}
				}
			}
			// Any field whose tag was not found among the children is left null.
			return node;
		} else {
			throw new XmlException(tagNames[4]);
		}
	}

	static {
		// tag names are stored packed and XOR-masked; every part after the first is preceded by its length
		String[] decoded = new String[12];
		// count is the next free slot in decoded and reaches 12 only if both packed strings
		// together hold twelve parts.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\r';
		int pos = -1;
		int mask = 21;
		boolean lastPass = false;
		while (true) {
			pos++;
			// pos starts at -1 and is bumped first, so the first part begins at index 0 and each
			// later part begins just after its length char.
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 83;
						break;
					case 1:
						key = 91;
						break;
					case 2:
						key = 29;
						break;
					case 3:
						key = 39;
						break;
					case 4:
						key = 107;
						break;
					case 5:
						key = 41;
						break;
					default:
						key = 46;
						break;
				}
				// The key cycles every seven chars by position within the part and is combined
				// with the mask of the current pass.
				chars[k] = (char) (chars[k] ^ (mask ^ key));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a part, pos lands on the next length char. While that char is still inside the
			// string, it becomes the next part length.
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPass) {
				break;
			}
			// When the first string is used up, the second is read with its own starting length
			// and mask, and lastPass stops the loop after it.
			packed = "";
			packedLength = "".length();
			partLength = '\u0013';
			pos = -1;
			mask = 80;
			lastPass = true;
		}
		tagNames = decoded;
		rootTag = tagNames[2];
	}

}
