/*
 * Builds an XmlDocument from a DOM element: parseNode checks the element's local name, then walks
 * its direct children and picks a branch by each child's local name. Simple string fields take a
 * child's text, nested objects are built by their own parse or fromNode factories, and repeated
 * grandchildren are gathered into lists or maps before being stored through the setters. Every tag
 * name is read by index from TAG_NAMES, which the static initializer fills once when the class
 * loads, so that table must be complete before parseNode runs.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeValue;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class XmlDocument extends XmlNodeBase {

	/**
	 * Has 26 slots filled by the two decodeAll calls below; parseNode compares element local names
	 * against fixed indexes in it.
	 */
	private static final String[] TAG_NAMES;

    /**
     * Fixed at class load to the table entry at index 15.
     */
    public static final String DEFAULT_TAG;

    // Tag names are stored encoded and decoded once when the class is loaded.
    static {
        String[] table = new String[26];
        // The first call fills from slot 0 and returns the next free slot, and the second call
        // starts there, so both batches share one array without overwriting each other.
        int count = decodeAll(table, 0, "", '\u0014', 121);
        decodeAll(table, count, "", '\u0015', 87);
        TAG_NAMES = table;
        DEFAULT_TAG = TAG_NAMES[15];
    }

    // Each entry in the packed string is preceded by a character holding its length;
    // the first length is passed in separately.
    private static int decodeAll(String[] table, int count, String packed, char firstLength, int key) {
        // Each character is XORed with the key combined with masks[index % 7], so the mask cycles
        // every seven characters; for example, character index 9 uses masks[2].
        int[] masks = { 48, 60, 90, 99, 50, 94, 22 };
        int packedLength = packed.length();
        char length = firstLength;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first entry;
        // after that, the same increment steps past each length character.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            // Writes the decoded entry into the next slot and advances count, so count ends as the
            // index after the last entry written.
            table[count++] = new String(chars).intern();
            // Moves pos onto the length character of the next entry; reaching or passing the end
            // stops the loop and returns the next free slot.
            pos += length;
            if (pos >= packedLength) {
                return count;
            }
            length = packed.charAt(pos);
        }
    }
    
    /**
     * Nested sub-objects stay null until parseNode meets the matching child element.
     */
    private Title metadata;
    private Footer layout;
    private AttributeMap2 theme;
    private PropertyMap2 body;
    private Catalog2 footer;
    private Index style;
    private StringListElement settings;
    
    /**
     * Strings start as empty and lists start empty, so a document whose source lacks a tag still
     * returns non-null values for these.
     */
    private String version, summary, label;
    private ArrayList<String> keywords, tags;
	private ArrayList<Section2> entries;
	private ArrayList<Template> links;
    /**
     * Starts as an empty map; parseNode replaces it, and options, with fresh maps when it meets
     * the matching child.
     */
    private HashMap<String, String> properties = new HashMap<String, String>();
    private HashMap<String, String> options = new HashMap<String, String>();
    private String comment, caption;
    
    public XmlDocument() {
		super();
		label = "";
		summary = "";
		version = "";
		comment = "";
		caption = "";
		keywords = new ArrayList<String>();
		tags = new ArrayList<String>();
		entries = new ArrayList<Section2>();
		links = new ArrayList<Template>();
		footer = null;
    }
    
	/**
	 * Getters return the live list or map, and setters store the given reference, so a caller's
	 * later changes show up in this document.
	 */
	public ArrayList<Section2> getEntries() {		return entries;	}
	public void setEntries(ArrayList<Section2> entries) {		this.entries = entries;	}
	public ArrayList<String> getTags() {		return tags;	}
	public void setTags(ArrayList<String> tags) {		this.tags = tags;	}
	public String getCaption() {		return caption;	}
	public void setCaption(String caption) {		this.caption = caption;	}
	public ArrayList<String> getKeywords() {		return keywords;	}
	public void setKeywords(ArrayList<String> keywords) {		this.keywords = keywords;	}
	public ArrayList<Template> getLinks() {		return links;	}
	public void setLinks(ArrayList<Template> links) {		this.links = links;	}

	public String getComment() {		return comment;	}
	public void setComment(String comment) {		this.comment = comment;	}

	public HashMap<String, String> getProperties() {		return properties;	}
	public void setProperties(HashMap<String, String> properties) {	this.properties = properties; }

	public HashMap<String, String> getOptions() {		return options;	}
	public void setOptions(HashMap<String, String> options) {	this.options = options; }

	public Footer getLayout() { return layout;	}
	public void setLayout(Footer layout) {	this.layout = layout;	}

	public StringListElement getSettings() {		return settings;	}
	public void setSettings(StringListElement settings) {	this.settings = settings;	}

	public String getVersion() {		return version;	}
	public void setVersion(String version) {	this.version = version;	}

	public Index getStyle() {		return style;	}
	public void setStyle(Index style) {	this.style = style;	}

	public AttributeMap2 getTheme() {		return theme;	}
	public void setTheme(AttributeMap2 theme) {	this.theme = theme;	}

	public Catalog2 getFooter() {		return footer;	}
	public void setFooter(Catalog2 footer) {	this.footer = footer;	}

	public PropertyMap2 getBody() {		return body;	}
	public void setBody(PropertyMap2 body) {	this.body = body;	}

	public String getLabel() {		return label;	}
	public void setLabel(String label) {	this.label = label;	}

	public String getSummary() {	return summary;	}
	public void setSummary(String summary) {	this.summary = summary;	}

	public Title getMetadata() {		return metadata;	}
	public void setMetadata(Title metadata) {	this.metadata = metadata;	}

	public static XmlDocument parseNode(Node node) throws Exception {
		// The root's local name must match TAG_NAMES[17]; otherwise parsing stops with an
		// XmlException whose message is table entry 14.
		if (!node.getLocalName().equals(TAG_NAMES[17])) {
            throw new XmlException(TAG_NAMES[14]);
        }

		XmlDocument doc = new XmlDocument();
		doc.setNode(node);
		NodeList nodes = node.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			String tag = nodes.item(i).getLocalName();
			// Text and comment nodes have no local name in DOM, so only child elements reach the
			// branches below.
			if (tag == null) continue;
			if (tag.equals(TAG_NAMES[12])) {
				// Takes the node value of the element's first child, normally its text; for an
				// element whose only child is the text abc, the label becomes abc. An element with
				// no children makes item(0) return null, so this call throws.
				doc.setLabel(nodes.item(i).getChildNodes().item(0).getNodeValue());
			} else if (tag.equals(TAG_NAMES[5])) {
				doc.setSummary(nodes.item(i).getChildNodes().item(0).getNodeValue());
			} else if (tag.equals(TAG_NAMES[8])) {
				doc.setMetadata(Title.fromNode(nodes.item(i)));
         } else if(tag.equals(TAG_NAMES[18])) {
         	doc.setBody(PropertyMap2.parse(nodes.item(i)));
         } else if(tag.equals(TAG_NAMES[24])) {
            doc.setFooter(Catalog2.parse(nodes.item(i)));
			} else if (tag.equals(TAG_NAMES[13])) {
				doc.setTheme(AttributeMap2.fromNode(nodes.item(i)));
			} else if (tag.equals(TAG_NAMES[0])) {
				doc.setStyle(Index.fromNode(nodes.item(i)));
			} else if (tag.equals(TAG_NAMES[22])) {
				doc.setVersion(nodes.item(i).getChildNodes().item(0).getNodeValue());
			} else if (tag.equals(TAG_NAMES[20])) {
				doc.setSettings(StringListElement.parse(nodes.item(i)));
			} else if (tag.equals(TAG_NAMES[21])) {
				doc.setLayout(Footer.fromNode(nodes.item(i)));
			} else if (tag.equals(TAG_NAMES[16])) {
				// New maps are built for each matching element, so if the tag appears twice, the
				// later one replaces the earlier maps, and a repeated name inside one element
				// keeps its last value.
				HashMap<String,String> options = new HashMap<String,String>();
				HashMap<String,String> properties = new HashMap<String,String>();
				NodeList subnodes = nodes.item(i).getChildNodes();
				for (int n = 0; n < subnodes.getLength(); n++) {
					Node subnode = subnodes.item(n);
					// Reusing tag is harmless here because the outer loop sets it again at the
					// start of every pass.
					tag = subnode.getLocalName();
					if (tag == null) continue;
					// Children matching index 3 feed options and those matching index 1 feed
					// properties; children with any other name are dropped.
					if (tag.equals(TAG_NAMES[3])) {
						NodeValue e = NodeValue.fromNode(subnode);
						options.put(e.getName(), e.getValue());
					} else if (tag.equals(TAG_NAMES[1])) {
						NodeValue e = NodeValue.fromNode(subnode);
						properties.put(e.getName(), e.getValue());
					}
				}
				doc.setProperties(properties);
				doc.setOptions(options);
			} else if (tag.equals(TAG_NAMES[23])) {
            doc.setComment(nodes.item(i).getChildNodes().item(0).getNodeValue());
         } else if (tag.equals(TAG_NAMES[7])) {
            NodeList subnodes = nodes.item(i).getChildNodes();
            ArrayList<Template> links = new ArrayList<Template>();
            for (int n = 0; n < subnodes.getLength(); n++) {
               Node subnode = subnodes.item(n);
               // Only children named TAG_NAMES[2] become Template entries, kept in document order.
               if (subnode.getLocalName() == null) continue;
               if (subnode.getLocalName().equals(TAG_NAMES[2])) {
                  links.add(Template.parse(subnode));
               }
            }
            doc.setLinks(links);
		} else if (tag.equals(TAG_NAMES[19])) {
			doc.setCaption(nodes.item(i).getChildNodes().item(0).getNodeValue());
		} else if (tag.equals(TAG_NAMES[10])) {
			NodeList subnodes = nodes.item(i).getChildNodes();
			ArrayList<String> keywords = new ArrayList<String>();
			for (int n = 0; n < subnodes.getLength(); n++) {
				if (subnodes.item(n).getLocalName() == null) continue;
				if (subnodes.item(n).getLocalName().equals(TAG_NAMES[4])) {
					// Each matching child adds its first child's text, so an empty keyword element
					// throws here just as the simple string fields do.
					keywords.add(subnodes.item(n).getChildNodes().item(0).getNodeValue());
				}
			}
            doc.setKeywords(keywords);
         } else if (tag.equals(TAG_NAMES[25])) {
            NodeList subnodes = nodes.item(i).getChildNodes();
            ArrayList<String> tags = new ArrayList<String>();
            for (int n = 0; n < subnodes.getLength(); n++) {
               Node subnode = subnodes.item(n);
               if (subnode.getLocalName() == null) continue;
               if (subnode.getLocalName().equals(TAG_NAMES[6])) {
                  // The tags list keeps the value read by XmlEntry rather than the raw text node.
                  tags.add(XmlEntry.fromNode(subnodes.item(n)).getValue());
               }
            }
            doc.setTags(tags);
         } else if (tag.equals(TAG_NAMES[11])) {
				NodeList subnodes = nodes.item(i).getChildNodes();
				ArrayList<Section2> entries = new ArrayList<Section2>();
				for (int n = 0; n < subnodes.getLength(); n++) {
					Node subnode = subnodes.item(n);
					if (subnode.getLocalName() == null) continue;
					if (subnode.getLocalName().equals(TAG_NAMES[9])) {
						// Each matching child becomes a Section2 in document order, and the list
						// replaces any earlier one.
						entries.add(Section2.parse(subnode));
					}
				}
				doc.setEntries(entries);
			}
		}
		// Any field whose tag never appeared keeps the default set by the constructor.
		return doc;
	}
}
