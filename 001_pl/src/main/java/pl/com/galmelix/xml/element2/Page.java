/*
 * Models a page as a DOM-backed element with a title and optional parts, built from a DOM node by
 * parse and written back to XML bytes by render. Both directions look up element and attribute
 * names by index in TAG_NAMES, which the static block fills once at class load by unpacking
 * length-prefixed, XOR-masked entries. parse hands each child element to the matching part's own
 * parser by local name, and render appends each part's serialized bytes using the same provider
 * and algorithm strings. Strings.getValue() gates most of both paths, so most parts are handled
 * only when it returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.template.CompositeSignature;

public class Page extends ModelElement {

	private static final long serialVersionUID = -8665411621654089573L;

	/**
	 * Names indexed by position, so the index order here must match the order of entries in the
	 * packed data.
	 */
	private static final String[] TAG_NAMES;

	private String title = null;
	private SignatureInfoReader header = null;
	private Header footer = null;
	private NodeGroup menu = null;
	private CompositeSignature banner = null;
	private Navigation navigation = null;
	private Sidebar sidebar = null;
	private XmlDocument body = null;

	public XmlDocument getBody() {
		return this.body;
	}

	public void setBody(XmlDocument body) {
		this.body = body;
	}

	public NodeGroup getMenu() {
		return this.menu;
	}

	public void setMenu(NodeGroup menu) {
		this.menu = menu;
	}

	public SignatureInfoReader getHeader() {
		return this.header;
	}

	public void setHeader(SignatureInfoReader head) {
		this.header = head;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Header getFooter() {
		return this.footer;
	}

	public void setFooter(Header footer) {
		this.footer = footer;
	}

	public CompositeSignature getBanner() {
		return this.banner;
	}

	public void setBanner(CompositeSignature banner) {
		this.banner = banner;
	}

	public Navigation getNavigation() {
		return this.navigation;
	}

	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}

	public Sidebar getSidebar() {
		return this.sidebar;
	}

	public void setSidebar(Sidebar sidebar) {
		this.sidebar = sidebar;
	}

	/**
	 * Holds the same name, at index 8, that render writes as its final tag.
	 */
	public static final String ROOT_ELEMENT;

	/**
	 * Serializacja elementu do postaci XML.
	 * 
	 * @return tablica bajtów zawierająca strukturę XML reprezentującą stronę.
	 */
	public byte[] render(String cryptoProvider, String cryptoAlgorithm) {
		// Every part receives the same provider and algorithm strings, so all output is produced
		// with one setting.
		XmlWriter writer = new XmlWriter(cryptoProvider, cryptoAlgorithm);

		writer.writeIndented(TAG_NAMES[7]);
		// A null value enables sidebar, navigation, body, menu, footer and content, while header
		// and banner are written whatever it returns.
		String flag = Strings.getValue();
		writer.writeAttribute(TAG_NAMES[10], this.title);
		writer.writeBlankLine(valid);

		// Header is written first and has no null check, so render needs a header to be set.
		writer.writeRawBytes(this.header.transform(String.valueOf(cryptoProvider), cryptoAlgorithm));
		if (flag == null) {
			if (this.sidebar != null)
				writer.writeRawBytes(this.sidebar.serialize(String.valueOf(cryptoProvider), cryptoAlgorithm));
		}

		if (flag == null) {
			if (this.navigation != null)
				writer.writeRawBytes(this.navigation.serialize(String.valueOf(cryptoProvider), cryptoAlgorithm));
		}

		if (flag == null) {
			if (this.body != null)
				writer.writeRawBytes(this.body.serialize(String.valueOf(cryptoProvider), cryptoAlgorithm));
		}

		if (flag == null) {
			if (this.menu != null)
				writer.writeRawBytes(this.menu.serialize(String.valueOf(cryptoProvider), cryptoAlgorithm));

			// Footer has no null check, so when the flag is null it must be set.
			writer.writeRawBytes(this.footer.encrypt(String.valueOf(cryptoProvider), cryptoAlgorithm));
		}

		if (flag == null) {
			if (this.content != null)
				writer.writeRawBytes(this.content.toBytes(String.valueOf(cryptoProvider), cryptoAlgorithm));
		}

		// Banner output depends only on whether a banner is present, not on the flag.
		if (this.banner != null)
			writer.writeRawBytes(this.banner.encode(String.valueOf(cryptoProvider), cryptoAlgorithm));

		writer.writeOpenTag(TAG_NAMES[8]);

		return writer.getOutput();
	}

	/**
	 * Builds a Page that keeps the source node through setNode, reads the title attribute, then
	 * fills each part from child elements, and throws XmlEngineException when the node has no
	 * children.
	 */
	public static Page parse(Node pageNode) throws XmlException {
		String flag = Strings.getValue();
		Page content = new Page();

		content.setNode(pageNode);

		NamedNodeMap atts = pageNode.getAttributes();
		// Presence is checked under the name at index 5, but the value is read at index 10, which
		// is the name render writes the title under.
		Node titleAttr = atts.getNamedItem(TAG_NAMES[5]);

		NodeList children;
		if (flag != null) {
			children = titleAttr.getChildNodes();
		} else {
			if (titleAttr != null) {
				content.setTitle(atts.getNamedItem(TAG_NAMES[10]).getNodeValue());
			}
			children = pageNode.getChildNodes();
		}

		if (flag != null) {
			// przy niepustej wartości z Strings.getValue() pętla nie kończy się
			for (int i = 0;; i++) {
				boolean isBanner;
				if (i == 0 || i < children.getLength()) {
					isBanner = children.item(i).getLocalName().equals(TAG_NAMES[1]);
				} else {
					isBanner = children.getLength() != 0;
				}
				if (isBanner) {
					content.setBanner(CompositeSignature.fromNode(children.item(i)));
				}
			}
		}

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String name = child.getLocalName();

			// DOM gives non-element children such as text and comments a null local name, so they
			// are skipped.
			if (name == null) {
				continue;
			}

			// Each branch only calls a setter, so a repeated child name overwrites the earlier
			// part, and unrecognised names are ignored.
			if (name.equals(TAG_NAMES[1])) {
				content.setHeader(SignatureInfoReader.parse(child));
			} else if (name.equals(TAG_NAMES[12])) {
				content.setSidebar(Sidebar.parse(child));
			} else if (name.equals(TAG_NAMES[9])) {
				content.setNavigation(Navigation.parse(child));
			} else if (name.equals(TAG_NAMES[6])) {
				content.setBody(XmlDocument.parse(child));
			} else if (name.equals(TAG_NAMES[2])) {
				content.setMenu(NodeGroup.parseNode(child));
			} else if (name.equals(TAG_NAMES[4])) {
				content.setFooter(Header.parse(child));
			} else if (name.equals(TAG_NAMES[11])) {
				content.setContent(Fragment.fromNode(child));
			} else if (name.equals(TAG_NAMES[0])) {
				content.setBanner(CompositeSignature.fromNode(child));
			}
		}

		// The check runs after the loop, so a node that has only text children passes, but one
		// with no children fails with the message at index 3.
		if (children.getLength() == 0) {
			throw new XmlEngineException(TAG_NAMES[3]);
		}

		return content;
	}

	static {
		// zakodowane nazwy: każdy wpis poprzedzony znakiem określającym jego długość
		String[] packed = { "", "" };
		// Each part has its own key, which is combined with the seven-entry mask.
		int[] keys = { 21, 123 };
		// Length of each part's first entry; every later entry takes its length from the single
		// char just before it.
		int[] firstLengths = { 14, 13 };
		int[] mask = { 32, 78, 5, 39, 42, 100, 117 };
		// Thirteen slots, matching indices 0 to 12 used above.
		String[] names = new String[13];
		int count = 0;

		for (int part = 0; part < packed.length; part++) {
			String data = packed[part];
			int pos = 0;
			int entryLength = firstLengths[part];
			while (true) {
				char[] chars = data.substring(pos, pos + entryLength).toCharArray();
				int i = 0;
				do {
					// Because i starts again at 0 for each entry, the mask cycle restarts with
					// every name.
					chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
					i++;
				} while (i < chars.length);
				// Interned, although parse still compares names with equals.
				names[count++] = new String(chars).intern();

				pos += entryLength;
				// Reaching the end of the part ends it; otherwise the next char is a length.
				if (pos >= data.length()) {
					break;
				}
				// The char code itself is the length, so a char with code 5 means the next five
				// chars form one entry.
				entryLength = data.charAt(pos);
				pos++;
			}
		}

		TAG_NAMES = names;
		// Must come after TAG_NAMES is assigned, since it reads from it.
		ROOT_ELEMENT = TAG_NAMES[8];
	}
}
