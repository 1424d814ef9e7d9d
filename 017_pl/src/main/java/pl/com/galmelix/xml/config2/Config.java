/*
 * Builds a Config object from a DOM element. parse checks the element's local name against
 * rootTag, then walks its direct children. It matches each child's local name against entries of
 * tagNames and stores either the child's first text value or an object built by a nested parser
 * (Filter, Rule, Mode, Layout, Template, Setting, Option, ItemGroup, Item, KeyValue, XmlProperty).
 * Fields that no child matches keep their defaults: empty strings, empty collections, or null for
 * the nested objects.
 */
package pl.com.galmelix.xml.config2;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlProperty;

/**
 * Extends XmlNodeHolder so parse can record the source element on the result through setNode.
 */
public class Config extends XmlNodeHolder {
	
	private String text = "";
	
	private String name = "";
	
	/**
	 * Stays null until a matching child element is parsed, as do option, rule, layout, template,
	 * setting and mode.
	 */
	private Filter filter;
	
	private Option option;
	
	private Rule rule;
	
	private Layout layout;
	
	private Template template;
	
	private Setting setting;
	
	/**
	 * Keyed by each property's type; parse replaces the whole map from one grouping element rather
	 * than merging into it.
	 */
	private HashMap<String, String> properties = new HashMap<String, String>();
	
	private HashMap<String, String> aliases = new HashMap<String, String>();
	
	private String description = "";
	
	private ArrayList<ItemGroup> entries = new ArrayList<>();
	
	private String caption = "";
	
	private ArrayList<String> keywords = new ArrayList<>();
	
	/**
	 * Holds only the value half of each KeyValue child; their keys are not kept anywhere.
	 */
	private ArrayList<String> values = new ArrayList<>();
	
	private ArrayList<Item> items = new ArrayList<>();
	
	private Mode mode = null;
	
	private String code = "";
	
	/**
	 * Getters return the field itself, so a caller that changes the returned list or map changes
	 * this Config.
	 */
	public ArrayList<Item> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}
	
	public ArrayList<String> getValues() {
		return values;
	}
	
	public void setValues(ArrayList<String> values) {
		this.values = values;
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
	
	public ArrayList<ItemGroup> getEntries() {
		return entries;
	}
	
	public void setEntries(ArrayList<ItemGroup> entries) {
		this.entries = entries;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public HashMap<String, String> getAliases() {
		return aliases;
	}
	
	public void setAliases(HashMap<String, String> aliases) {
		this.aliases = aliases;
	}
	
	public HashMap<String, String> getProperties() {
		return properties;
	}
	
	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}
	
	public Option getOption() {
		return option;
	}
	
	public void setOption(Option option) {
		this.option = option;
	}
	
	public Setting getSetting() {
		return setting;
	}
	
	public void setSetting(Setting setting) {
		this.setting = setting;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public Template getTemplate() {
		return template;
	}
	
	public void setTemplate(Template template) {
		this.template = template;
	}
	
	public Layout getLayout() {
		return layout;
	}
	
	public void setLayout(Layout layout) {
		this.layout = layout;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	public Rule getRule() {
		return rule;
	}
	
	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Filter getFilter() {
		return filter;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public static final String rootTag = decode("");
	/**
	 * Each index is tied to one branch in parse, so reordering this array changes which child
	 * element each branch handles.
	 */
	private static final String [] tagNames = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), 
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), 
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};
	
	// Tag names are stored XOR-encoded with a repeating five-value mask.
	private static String decode(String encoded) {
		// XOR is its own inverse, so one routine serves both directions; toCharArray gives a copy,
		// leaving the argument untouched.
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			// The mask depends only on position modulo 5: for index 7, 7 % 5 = 2, which selects
			// 79.
			switch(i % 5) {
				case 0: mask = 27; break;
				case 1: mask = 88; break;
				case 2: mask = 79; break;
				case 3: mask = 118; break;
				default: mask = 11; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning returns the pooled instance, though parse still compares names with equals
		// rather than identity.
		return new String(chars).intern();
	}
	
	/**
	 * Throws XmlException with tagNames[4] as its message when the root's local name differs; the
	 * root must carry a local name, as nodes from a namespace-aware parser do.
	 */
	public static Config parse(Node node) throws Exception {
		if(!node.getLocalName().equals(rootTag))
			throw new XmlException(tagNames[4]);
		
		Config config = new Config();
		config.setNode(node);
		
		NodeList list = node.getChildNodes();
		// Children are handled in document order; if a tag repeats, each later occurrence
		// overwrites what the earlier one set.
		for(int i = 0; i < list.getLength(); i++) {
			// Text, comment and other non-element nodes have a null local name; this guard must
			// run first because every branch below calls equals on that name.
			if(list.item(i).getLocalName() == null)
				continue;
			if(list.item(i).getLocalName().equals(tagNames[21])) {
				// Reads only the first child node's value, so the element needs at least one
				// child, and text after that first node is not included.
				config.setText(list.item(i).getChildNodes().item(0).getNodeValue());
				
			}
			else if(list.item(i).getLocalName().equals(tagNames[12])) {
				config.setName(list.item(i).getChildNodes().item(0).getNodeValue());
			}
			else if(list.item(i).getLocalName().equals(tagNames[7])) {
				// Nested structures are handed to each type's own parser, which receives the child
				// element itself.
				config.setFilter(Filter.fromNode(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[5])) {
				config.setRule(Rule.parse(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[6])) {
				config.setMode(Mode.parse(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[20])) {
				config.setLayout(Layout.parse(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[23])) {
				config.setTemplate(Template.parse(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[19])) {
				config.setCode(list.item(i).getChildNodes().item(0).getNodeValue());
			}
			else if(list.item(i).getLocalName().equals(tagNames[0])) {
				config.setSetting(Setting.parse(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[16])) {
				config.setOption(Option.fromNode(list.item(i)));
			}
			else if(list.item(i).getLocalName().equals(tagNames[3])) {
				// Both maps start empty for each grouping element, so a second grouping element
				// replaces the first; within one, a repeated type keeps the last value put.
				HashMap<String, String> properties = new HashMap<String, String>();
				HashMap<String, String> aliases = new HashMap<String, String>();
				NodeList list_ = list.item(i).getChildNodes();
				for(int k = 0; k<list_.getLength(); k++) {
					if(list_.item(k).getLocalName()!=null) {
						if(list_.item(k).getLocalName().equals(tagNames[13])) {
							// The property's type becomes the map key and its value the entry.
							XmlProperty property = XmlProperty.fromNode(list_.item(k));
							properties.put(property.getType(), property.getValue());
						}
						else if(list_.item(k).getLocalName().equals(tagNames[22])) {
							XmlProperty alias = XmlProperty.fromNode(list_.item(k));
							aliases.put(alias.getType(), alias.getValue());
						}
					}
				}
				config.setAliases(aliases);
				config.setProperties(properties);
			}
			else if(list.item(i).getLocalName().equals(tagNames[9])) {
				config.setDescription(list.item(i).getChildNodes().item(0).getNodeValue());
			}
			else if(list.item(i).getLocalName().equals(tagNames[17])) {
				// Only children matching tagNames[10] become entries; any other elements inside
				// are ignored.
				NodeList list_ = list.item(i).getChildNodes();
				ArrayList<ItemGroup> entries = new ArrayList<>();
				for(int k = 0; k<list_.getLength(); k++) {
					if(list_.item(k).getLocalName()!=null) {
						if(list_.item(k).getLocalName().equals(tagNames[10])) {
							entries.add(ItemGroup.parse(list_.item(k)));
						}
					}
				}
				config.setEntries(entries);
			}
			else if(list.item(i).getLocalName().equals(tagNames[8])) {
				config.setCaption(list.item(i).getChildNodes().item(0).getNodeValue());
			}
			else if(list.item(i).getLocalName().equals(tagNames[11])) {
				NodeList list_ = list.item(i).getChildNodes();
				ArrayList<String> keywords = new ArrayList<>();
				for(int k = 0; k<list_.getLength(); k++) {
					if(list_.item(k).getLocalName()!=null) {
						if(list_.item(k).getLocalName().equals(tagNames[14])) {
							// Same first-child rule as the plain text fields: one child node's
							// value per keyword.
							keywords.add(list_.item(k).getChildNodes().item(0).getNodeValue());
						}
					}
				}
				config.setKeywords(keywords);
			}
			else if(list.item(i).getLocalName().equals(tagNames[18])) {
				NodeList list_ = list.item(i).getChildNodes();
				ArrayList<String> keywords = new ArrayList<>();
				for(int k = 0; k<list_.getLength(); k++) {
					if(list_.item(k).getLocalName()!=null) {
						if(list_.item(k).getLocalName().equals(tagNames[15])) {
							// Only the value of each KeyValue is collected, and the list is stored
							// as values, not as keywords.
							keywords.add(KeyValue.fromNode(list_.item(k)).getValue());
						}
					}
				}
				
				config.setValues(keywords);
			}
			else if(list.item(i).getLocalName().equals(tagNames[2])) {
				// Items are added in document order, so list position follows the order of
				// matching children.
				ArrayList<Item> items = new ArrayList<Item>();
				NodeList list_ = list.item(i).getChildNodes();
				for(int k = 0; k<list_.getLength(); k++) {
					if(list_.item(k).getLocalName()!=null) {
						if(list_.item(k).getLocalName().equals(tagNames[1])) {
							items.add(Item.parse(list_.item(k)));
						}
					}
				}
				config.setItems(items);
			}
		}
		// Each call returns a fresh Config; separate parses share only the static tag tables.
		return config;
	}
}
