/*
 * Document3 is a document element that holds an optional theme, style and footer plus lists of
 * pages, sections, resources and assets, and turns them to and from XML. parse walks a DOM node's
 * children, matches each one's local name against the strings in names and hands it to that child
 * type's own parse method. toBytes writes the children back in a fixed order through an XmlWriter,
 * each child serializing itself. names and NAMESPACE are built once in the static initializer by
 * XOR-decoding character data, so every tag comparison and error message depends on that block
 * running first.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.asset.Asset;
import pl.com.galmelix.xml.schema.Resource;
import pl.com.galmelix.xml.element.Section;

public class Document3 extends XmlElement {

	private static final long serialVersionUID = 193494415964076914L;
	/**
	 * Assigned in the static block from names[9], so it is set only once class initialization has
	 * run.
	 */
	public static final String NAMESPACE;
	private Theme theme = null;
	private HeaderElement style = null;
	private Footer2 footer = null;
	/**
	 * The four lists start empty and are never reassigned, so add methods and parse can append to
	 * them directly.
	 */
	private ArrayList<Page> pages = new ArrayList<Page>();
	private ArrayList<Section> sections = new ArrayList<Section>();
	private ArrayList<Resource> resources = new ArrayList<Resource>();
	private ArrayList<Asset> assets = new ArrayList<Asset>();

	public Document3() {

	}

	public HeaderElement getStyle() {
		return style;
	}

	public void setStyle(HeaderElement style) {
		this.style = style;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	/**
	 * Copies into an array sized to the list, so later list changes do not reach the returned
	 * array, though the Page objects are shared.
	 */
	public Page[] getPageArray() {
		Page[] aux = new Page[pages.size()];
		return (Page[]) pages.toArray(aux);
	}

	/**
	 * Returns the live list, so callers that add or remove change what toBytes writes.
	 */
	public ArrayList<Page> getPages() {
		return pages;
	}

	public Section[] getSectionArray() {
		Section[] aux = new Section[sections.size()];
		return (Section[]) sections.toArray(aux);
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public Resource[] getResourceArray() {
		Resource[] aux = new Resource[resources.size()];
		return (Resource[]) resources.toArray(aux);
	}

	public Asset[] getAssetArray() {
		Asset[] aux = new Asset[assets.size()];
		return (Asset[]) assets.toArray(aux);
	}

	public ArrayList<Resource> getResources() {
		return resources;
	}

	public ArrayList<Asset> getAssets() {
		return assets;
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	/**
	 * Needs theme and style to be set, because both are serialized without a null check; footer is
	 * optional. Output order is theme, style, footer, pages, sections, resources, assets, then
	 * NAMESPACE.
	 */
	public byte[] toBytes(String ns, String tab) {

		XmlWriter xml = new XmlWriter(ns, tab);
		xml.writePrefixed(names[10], dirty);

		xml.writeRawBytes(theme.toBytes(ns, tab));
		xml.writeRawBytes(style.toBytes(ns, tab));
		if (footer != null)
			xml.writeRawBytes(footer.toBytes(ns, tab));

		int count = this.getPages().size();
		if (count > 0) {
			Page[] pages = this.getPageArray();
			for (int i = 0; i < pages.length; i++) {
				xml.writeRawBytes(pages[i].toBytes(ns, tab));
			}
		}
		count = this.getSections().size();
		if (count > 0) {
			Section[] ss = this.getSectionArray();
			for (int i = 0; i < ss.length; i++) {
				xml.writeRawBytes(ss[i].toBytes(ns, tab));
			}
		}
		count = this.getResources().size();
		if (count > 0) {
			Resource[] resources = this.getResourceArray();
			for (int i = 0; i < resources.length; i++) {
				xml.writeRawBytes(resources[i].toBytes(ns, tab));
			}
		}
		count = this.getAssets().size();
		// Both branches finish with the same writeOpenTag call; with no assets, that call is all
		// that follows the resources.
		if (count <= 0) {
			xml.writeOpenTag(NAMESPACE);

		} else {

			Asset[] aaa = this.getAssetArray();
			for (int i = 0; i < aaa.length; i++) {
				xml.writeRawBytes(aaa[i].toBytes(ns, tab));
			}
			xml.writeOpenTag(NAMESPACE);
		}
		return xml.getOutput();
	}

	public static Document3 parse(Node node) throws XmlException {

		Document3 doc = new Document3();

		doc.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// getLocalName is null for non-element nodes.
			String name = children.item(i).getLocalName();
			// nodes without a local name (text, comments) are skipped
			if (name == null)
				continue;

			// Two different names, names[11] and names[5], both produce Page objects, kept
			// together in document order.
			if (name.equals(names[11])) {
				Page child = Page.parse(children.item(i));
				doc.pages.add(child);
			} else if (children.item(i).getLocalName().equals(names[8])) {
				Theme child = Theme.parse(children.item(i));
				// A repeated theme, style or footer child replaces the earlier one, so the last
				// occurrence wins.
				doc.setTheme(child);
			} else if (children.item(i).getLocalName().equals(names[0])) {
				HeaderElement child = HeaderElement.parse(children.item(i));
				doc.setStyle(child);
			} else if (children.item(i).getLocalName().equals(names[2])) {
				Footer2 child = Footer2.parse(children.item(i));
				doc.setFooter(child);
			} else if (children.item(i).getLocalName().equals(names[5])) {
				Page child = Page.parse(children.item(i));
				doc.pages.add(child);
			} else if (children.item(i).getLocalName().equals(names[7])) {
				Section child = Section.parse(children.item(i));
				doc.sections.add(child);
			} else if (children.item(i).getLocalName().equals(names[3])) {
				Resource child = Resource.parse(children.item(i));
				doc.resources.add(child);
			} else if (children.item(i).getLocalName().equals(names[1])) {
				Asset child = Asset.parse(children.item(i));
				doc.assets.add(child);
			}
		}

		if (doc.pages == null && doc.sections == null && doc.assets == null) {
			throw new XmlException(names[4]);
		}

		// This runs after the loop, so an error from a child's parse is thrown before this
		// empty-children check.
		if (children.getLength() == 0) {
			throw new XmlException(names[6]);
		}
		return doc;
	}

	public void addPage(Page page) {
		this.pages.add(page);		
	}

	public void addSection(Section section) {
		this.sections.add(section);
	}
	
	public void addResource(Resource resource) {
		this.resources.add(resource);
	}

	/**
	 * Filled by the static block; parse and toBytes refer to entries only by index.
	 */
	private static final String[] names;

	static {
		String[] decoded = new String[12];
		int count = decode("", 13, 110, decoded, 0);
		// Starts at the index returned by the first call, so this batch lands after the first
		// batch.
		decode("", 11, 95, decoded, count);
		names = decoded;
		NAMESPACE = names[9];
	}

	/**
	 * Decodes consecutive chunks of the encoded data into the target array,
	 * starting at the given index. Every chunk after the first is preceded by
	 * a character holding its length. Returns the next free index.
	 */
	private static int decode(String data, int firstLength, int seed, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each character is XORed with seed ^ mask(j % 7); for seed 110 and j = 8, mask(1)
				// is 45, so the key is 110 ^ 45 = 67.
				chars[j] = (char) (chars[j] ^ (seed ^ mask(j % 7)));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			// The character's numeric value gives the length of the next chunk.
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Positions 0 to 5 have their own values and any other position gets 59; decode only passes 0
	 * to 6.
	 */
	private static int mask(int position) {
		switch (position) {
		case 0:
			return 17;
		case 1:
			return 45;
		case 2:
			return 19;
		case 3:
			return 35;
		case 4:
			return 38;
		case 5:
			return 77;
		default:
			return 59;
		}
	}
}
