/*
 * Builds a LayoutElement from a DOM node. It first checks the node's local name against one entry
 * of a string table, then walks the node's direct children and sends each one to the matching
 * field by its local name. Plain text fields take the first child's node value. Nested sections go
 * to the parse or fromNode methods of model classes, and list or map sections are rebuilt from
 * their own child elements. The static initializer fills the string table once, and class loading
 * ensures this happens before parse or NAME is used.
 */
package pl.com.galmelix.xml.h;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.model.AttributeMap;
import pl.com.galmelix.xml.model.ConfigSection;
import pl.com.galmelix.xml.model.Document4;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.Header;
import pl.com.galmelix.xml.model.IndexedGroup;
import pl.com.galmelix.xml.model.Layout2;
import pl.com.galmelix.xml.model.PropertyMap;
import pl.com.galmelix.xml.model.StringList3;

/**
 * Holds one parsed layout. Text fields default to empty strings, the model objects stay null until
 * their section appears, and the collections start empty, so callers get an empty list or map when
 * a section is absent.
 */
public class LayoutElement extends XmlNodeBase {
	/**
	 * Set from table entry 13 during class initialization, after STRINGS itself is assigned.
	 */
	static final public String NAME;
	private String title = "";
	private String subtitle = "";
	private Header header;
	private Footer footer;
	private AttributeMap sidebar;
	private PropertyMap banner;
	private IndexedGroup toolbar;
	private StringList3 menu;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private HashMap<String, String> options = new HashMap<String, String>();
	private String description = "";
	private ArrayList<Layout2> items = new ArrayList<Layout2>();
	private String caption = "";
	private ArrayList<String> keywords = new ArrayList<String>();
	private ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<Document4> entries = new ArrayList<Document4>();
	private ConfigSection pager = null;
	private String url = "";
	/**
	 * Every one of the 26 slots is read: entry 13 gives NAME, entry 14 the exception message,
	 * entry 25 the root name, and the rest the child tag names that parse matches.
	 */
	private static final String[] STRINGS;

	public LayoutElement() {
	}

	/**
	 * Returns the live list, not a copy, so changes by the caller show up in this element; the
	 * setters likewise store the given reference as is.
	 */
	public ArrayList<Document4> getEntries() {
		return entries;
	}
	public void setEntries(ArrayList<Document4> entries) {
		this.entries = entries;
	}
	public ArrayList<String> getTags() {
		return tags;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public ArrayList<String> getKeywords() {
		return keywords;
	}
	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}
	public ArrayList<Layout2> getItems() {
		return items;
	}
	public void setItems(ArrayList<Layout2> items) {
		this.items = items;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public HashMap<String, String> getOptions() {
		return options;
	}
	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}
	public Footer getFooter() {
		return footer;
	}
	public void setFooter(Footer footer) {
		this.footer = footer;
	}
	public StringList3 getMenu() {
		return menu;
	}
	public void setMenu(StringList3 menu) {
		this.menu = menu;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public IndexedGroup getToolbar() {
		return toolbar;
	}
	public void setToolbar(IndexedGroup toolbar) {
		this.toolbar = toolbar;
	}
	public PropertyMap getBanner() {
		return banner;
	}
	public void setBanner(PropertyMap banner) {
		this.banner = banner;
	}
	public ConfigSection getPager() {
		return pager;
	}
	public void setPager(ConfigSection pager) {
		this.pager = pager;
	}
	public AttributeMap getSidebar() {
		return sidebar;
	}
	public void setSidebar(AttributeMap sidebar) {
		this.sidebar = sidebar;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}
	/**
	 * Accepts only a node whose local name equals table entry 25 and throws XmlException
	 * otherwise. Children are read in document order, so when a tag repeats, the later one
	 * replaces whatever the earlier one set.
	 */
	static public LayoutElement parse(Node node) throws Exception {
		if(node.getLocalName().equals(STRINGS[25])) {
			LayoutElement element = new LayoutElement();
			// Hands the source node to the inherited setNode before any child is read.
			element.setNode(node);
			NodeList tags = node.getChildNodes();
			for(int t=0; t<tags.getLength(); t++) {
				String tagName = tags.item(t).getLocalName();
				// Text, comment and other non-element children have a null local name and are
				// skipped here, as in each inner loop below.
				if (tagName == null) continue;
				if (tagName.equals(STRINGS[0])) {
					// Takes the value of the first child only, so the element needs at least one
					// child; subtitle, url, description and caption follow the same pattern.
					element.setTitle(tags.item(t).getChildNodes().item(0).getNodeValue());
				} else if (tags.item(t).getLocalName().equals(STRINGS[11])) {
					element.setSubtitle(tags.item(t).getChildNodes().item(0).getNodeValue());
				} else if (tags.item(t).getLocalName().equals(STRINGS[1])) {
					Header header = Header.parse(tags.item(t));
					element.setHeader(header);
				} else if (tags.item(t).getLocalName().equals(STRINGS[9])) {
					AttributeMap sidebar = AttributeMap.parse(tags.item(t));
					element.setSidebar(sidebar);
				} else if (tags.item(t).getLocalName().equals(STRINGS[17])) {
					ConfigSection pager = ConfigSection.parse(tags.item(t));
					element.setPager(pager);
				} else if (tags.item(t).getLocalName().equals(STRINGS[2])) {
					PropertyMap banner = PropertyMap.fromNode(tags.item(t));
					element.setBanner(banner);
				} else if (tags.item(t).getLocalName().equals(STRINGS[16])) {
					IndexedGroup toolbar = IndexedGroup.fromNode(tags.item(t));
					element.setToolbar(toolbar);
				} else if (tags.item(t).getLocalName().equals(STRINGS[10])) {
					element.setUrl(tags.item(t).getChildNodes().item(0).getNodeValue());
				} else if (tags.item(t).getLocalName().equals(STRINGS[15])) {
					StringList3 menu = StringList3.parseStringList(tags.item(t));
					element.setMenu(menu);
				} else if (tags.item(t).getLocalName().equals(STRINGS[3])) {
					Footer footer = Footer.parse(tags.item(t));
					element.setFooter(footer);
				} else if (tags.item(t).getLocalName().equals(STRINGS[20])) {
					// Both maps are rebuilt from one section and set together, so a second such
					// section replaces the earlier maps rather than adding to them.
					HashMap<String, String> attributes = new HashMap<String, String>();
					HashMap<String, String> options = new HashMap<String, String>();
					NodeList chn = tags.item(t).getChildNodes();
					for(int a=0; a<chn.getLength(); a++) {
						Node child = chn.item(a);
						// Reuses the outer tagName variable; this works because the outer loop
						// reassigns it at the start of each pass.
						tagName = child.getLocalName();
						if (tagName == null) continue;
						if (tagName.equals(STRINGS[24])) {
							XmlElement attr = XmlElement.fromNode(child);
							// Keyed by the XmlElement attribute, with its text as the value; a
							// repeated key keeps the last value seen. Children matching entry 22
							// go into options the same way.
							attributes.put(attr.getAttribute(), attr.getText());
						} else if (child.getLocalName().equals(STRINGS[22])) {
							XmlElement attr = XmlElement.fromNode(child);
							options.put(attr.getAttribute(), attr.getText());
						}
					}

					element.setOptions(options);
					element.setAttributes(attributes);
				} else if (tags.item(t).getLocalName().equals(STRINGS[18])) {
					String description = tags.item(t).getChildNodes().item(0).getNodeValue();
					element.setDescription(description);
				} else if (tags.item(t).getLocalName().equals(STRINGS[5])) {
					// Only children named by entry 6 become Layout2 items; other elements inside
					// the section are ignored.
					NodeList chn = tags.item(t).getChildNodes();
					ArrayList<Layout2> list = new ArrayList<Layout2>();
					for(int a=0; a<chn.getLength(); a++) {
						Node recordNode = chn.item(a);
						tagName = recordNode.getLocalName();
						if (tagName == null) continue;
						if (recordNode.getLocalName().equals(STRINGS[6])) {
							Layout2 r = Layout2.parse(recordNode);
							list.add(r);
						}
					}
					element.setItems(list);
				} else if (tags.item(t).getLocalName().equals(STRINGS[23])) {
					element.setCaption(tags.item(t).getChildNodes().item(0).getNodeValue());
				} else if (tags.item(t).getLocalName().equals(STRINGS[8])) {
					// Keyword children matching entry 19 contribute their first child's value; the
					// list keeps document order and any duplicates.
					NodeList chn = tags.item(t).getChildNodes();
					ArrayList<String> list = new ArrayList<String>();
					for(int k=0; k<chn.getLength(); k++) {
						String keyword = chn.item(k).getLocalName();
						if (keyword == null) continue;
						keyword = chn.item(k).getLocalName();
						if (keyword.equals(STRINGS[19])) {
							keyword = chn.item(k).getChildNodes().item(0).getNodeValue();
							list.add(keyword);
						}
					}
					element.setKeywords(list);
				} else if (tags.item(t).getLocalName().equals(STRINGS[7])) {
					NodeList chn = tags.item(t).getChildNodes();
					ArrayList<String> list = new ArrayList<String>();
					for(int m=0; m<chn.getLength(); m++) {
						String metatag = chn.item(m).getLocalName();
						if (metatag == null) continue;
						metatag = chn.item(m).getLocalName();
						if (metatag.equals(STRINGS[4])) {
							// Each tag value comes from XmlEntry.getValue rather than from the raw
							// text node.
							list.add(XmlEntry.fromNode(chn.item(m)).getValue());
						}
					}
					element.setTags(list);
				} else if (tags.item(t).getLocalName().equals(STRINGS[12])) {
					// Each child named by entry 21 is parsed into a Document4, in document order.
					ArrayList<Document4> list = new ArrayList<Document4>();
					NodeList chn = tags.item(t).getChildNodes();
					for(int a=0; a<chn.getLength(); a++) {
						tagName = chn.item(a).getLocalName();
						if (tagName == null) continue;
						tagName = chn.item(a).getLocalName();
						if (tagName.equals(STRINGS[21])) {
							Node containerNode = chn.item(a);
							Document4 e = Document4.parse(containerNode);
							list.add(e);
						}
					}
					element.setEntries(list);
				}

			}
			return element;
		} else {
			throw new XmlException(STRINGS[14]);
		}
	}

	// Decodes the string table: chunks of each block are XOR-ed with a block key and a 7-step mask
	static {
		// There are 26 slots and count must not pass that, so both blocks together can yield at
		// most 26 chunks.
		final String[] table = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk's length is fixed here; each later length is read from the character
		// that follows the previous chunk.
		int chunkLength = 20;
		// Starts at -1 because the loop increments before reading, and that same increment steps
		// over each length character.
		int position = -1;
		int key = 32;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 83;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 115;
					break;
				}
				// Each character is XOR-ed with key ^ mask. For example, in the first block the
				// character at j = 0 uses 32 ^ 1 = 33, and the one at j = 7 uses 33 again, because
				// the mask repeats every seven characters.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);

			// Interning makes equal decoded strings share one instance, though parse still
			// compares with equals.
			table[count++] = new String(chars).intern();
			// If data remains, the character at the new position holds the next chunk's length,
			// and the increment at the top of the loop skips over it.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block, with a first-chunk length of 9 and key 58; lastBlock
			// makes the loop stop once that block is used up.
			data = "";
			dataLength = data.length();
			chunkLength = 9;
			position = -1;
			key = 58;
			lastBlock = true;
		}

		// Assigned only after every slot is filled, and before NAME, which reads from it.
		STRINGS = table;
		NAME = STRINGS[13];
	}

}
