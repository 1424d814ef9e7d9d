/*
 * Builds a document object from a DOM element. parse checks the element's local name against an
 * entry of a static string table, then walks its direct child elements. Scalar fields are filled
 * from each child's first text node, and list and map fields from that child's own child elements.
 * The table is filled once by the static initializer, so every name comparison in parse, and the
 * message parse throws, depends on that block having run. The constructor gives each list, map and
 * string field an empty start value, which parse replaces for each child it recognises.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NamedValue;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.section.Body;

/**
 * Holds the 26 decoded strings; parse picks them by fixed index, so moving an entry in the packed
 * data changes which child each branch matches.
 */
public class Document4 extends NodeBase { private static final String[] strings;
    /**
     * Entry 23 of the decoded table, assigned at class initialisation.
     */
    public static final String defaultValue;

	private ArrayList<Record> entries;
	public ArrayList<Record> getEntries() {
		return entries;
	}
	public void setEntries(ArrayList<Record> entries) {
		this.entries = entries;
	}

	private ArrayList<String> names;
	public ArrayList<String> getNames() {
		return names;
	}
	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	private ArrayList<String> tags;
	public ArrayList<String> getTags() {
		return tags;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	private ArrayList<Section2> sections;
	public ArrayList<Section2> getSections() {
		return sections;
	}
	public void setSections(ArrayList<Section2> sections) {
		this.sections = sections;
	}

	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	private HashMap<String, String> attributes;
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	private HashMap<String, String> properties;
	public HashMap<String, String> getProperties() {
		return properties;
	}
	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	private Header header;
	public Header getHeader() {
		return header;
	}
	public void setHeader(Header header) {
		this.header = header;
	}

	private TextListNode footer;
	public TextListNode getFooter() {
		return footer;
	}
	public void setFooter(TextListNode footer) {
		this.footer = footer;
	}

	private String language;
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

	private RecordIndex cover;
	public RecordIndex getCover() {
		return cover;
	}
	public void setCover(RecordIndex cover) {
		this.cover = cover;
	}

	private AttributeMap image;
	public AttributeMap getImage() {
		return image;
	}
	public void setImage(AttributeMap image) {
		this.image = image;
	}

	private Book summary;
	public Book getSummary() {
		return summary;
	}
	public void setSummary(Book summary) {
		this.summary = summary;
	}

	private Properties2 meta;
	public Properties2 getMeta() {
		return meta;
	}
	public void setMeta(Properties2 meta) {
		this.meta = meta;
	}

	private String author;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}

	private String version;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	private Body body;
	public Body getBody() {
		return body;
	}
	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Collections start empty and strings start as "", so their getters return non-null values
	 * until a setter stores something else; header, footer, cover, image, meta and body stay null
	 * until parse sets them.
	 */
	public Document4() {
        String[] xmlStrings = Util.getStrings();
		entries = new ArrayList<Record>();
		names = new ArrayList<String>();
		title = "";
		tags = new ArrayList<String>();
		sections = new ArrayList<Section2>();
		description = "";
		attributes = new HashMap<String, String>();
		properties = new HashMap<String, String>();
		language = "";
		summary = null;
		author = "";
		version = "";
		if(xmlStrings != null) {
			NodeBase.setLocked(NodeBase.isLocked());
        }
	}

	/**
	 * Each recognised child overwrites its field, so if a child name repeats, the last occurrence
	 * wins; unknown child elements are ignored.
	 */
	public static Document4 parse(Node node) throws Exception {
		Document4 thisNode = null;
		// The root's local name must equal table entry 6, otherwise nothing is built and an
		// XmlEngineException is thrown.
		if(node.getLocalName().equals(strings[6])) {
			thisNode = new Document4();
			thisNode.setNode(node);
			NodeList children = node.getChildNodes();
			for(int i = 0; i < children.getLength(); i++) {
				// text and comment nodes have no local name
				if(children.item(i).getLocalName() == null) {
					continue;
				}
				if(children.item(i).getLocalName().equals(strings[5])) {
					// Text fields take only the first child node's value, so an element holding
					// text plus nested markup keeps just the leading piece.
					thisNode.setAuthor(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(strings[13])) {
					thisNode.setVersion(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(strings[11])) {
					thisNode.setBody(Body.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[9])) {
					thisNode.setMeta(Properties2.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[0])) {
					thisNode.setSummary(Book.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[18])) {
					thisNode.setImage(AttributeMap.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[21])) {
					thisNode.setCover(RecordIndex.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[12])) {
					thisNode.setLanguage(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(strings[17])) {
					thisNode.setFooter(TextListNode.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[14])) {
					thisNode.setHeader(Header.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(strings[8])) {
					// Both maps are rebuilt and stored together, so one such child replaces any
					// earlier properties and attributes, even if one map ends up empty.
					HashMap<String, String> properties = new HashMap<String, String>();
					HashMap<String, String> attributes = new HashMap<String, String>();
					NodeList children2 = children.item(i).getChildNodes();
					for(int j = 0; j < children2.getLength(); j++) {
						Node item = children2.item(j);
						if(item.getLocalName() == null) {
							continue;
						}
						if(item.getLocalName().equals(strings[22])) {
							NamedValue namedValue1 = NamedValue.fromNode(item);
							// The NamedValue's value is the key and its label the mapped value;
							// two entries with the same value keep only the later label.
							properties.put(namedValue1.getValue(), namedValue1.getLabel());
						}
						else if(item.getLocalName().equals(strings[2])) {
							NamedValue namedValue2 = NamedValue.fromNode(item);
							attributes.put(namedValue2.getValue(), namedValue2.getLabel());
						}
					}
					thisNode.setAttributes(attributes);
					thisNode.setProperties(properties);
				}
				else if(children.item(i).getLocalName().equals(strings[3])) {
					thisNode.setDescription(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(strings[16])) {
					NodeList children2 = children.item(i).getChildNodes();
					// Only grandchildren matching entry 19 become sections, added in document
					// order; any other element in the list is skipped.
					ArrayList<Section2> sections = new ArrayList<Section2>();
					for(int j = 0; j < children2.getLength(); j++) {
						if(children2.item(j).getLocalName() == null) {
							continue;
						}
						if(children2.item(j).getLocalName().equals(strings[19])) {
							sections.add(Section2.parse(children2.item(j)));
						}
					}
					thisNode.setSections(sections);
				}
				else if(children.item(i).getLocalName().equals(strings[10])) {
					thisNode.setTitle(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(strings[1])) {
					NodeList children2 = children.item(i).getChildNodes();
					// Collects the first text node of each grandchild matching entry 15, in
					// document order, and stores the list as the tags.
					ArrayList<String> entries = new ArrayList<String>();
					for(int j = 0; j < children2.getLength(); j++) {
						if(children2.item(j).getLocalName() == null) {
							continue;
						}
						if(children2.item(j).getLocalName().equals(strings[15])) {
							String value = children2.item(j).getChildNodes().item(0).getNodeValue();
							entries.add(value);
						}
					}
					thisNode.setTags(entries);
				}
				else if(children.item(i).getLocalName().equals(strings[25])) {
					NodeList children2 = children.item(i).getChildNodes();
					ArrayList<String> entries = new ArrayList<String>();
					for(int j = 0; j < children2.getLength(); j++) {
						if(children2.item(j).getLocalName() == null) {
							continue;
						}
						if(children2.item(j).getLocalName().equals(strings[4])) {
							// Keeps only the value from the result of Util.parse for each matching
							// grandchild and stores the list as names.
							entries.add(Util.parse(children2.item(j)).getValue());
						}
					}
					thisNode.setNames(entries);
				}
				else if(children.item(i).getLocalName().equals(strings[7])) {
					// Builds the Record list from grandchildren matching entry 20 and replaces the
					// whole entries list.
					ArrayList<Record> entries = new ArrayList<Record>();
					NodeList children2 = children.item(i).getChildNodes();
					for(int j = 0; j < children2.getLength(); j++) {
						if(children2.item(j).getLocalName() == null) {
							continue;
						}
						if(children2.item(j).getLocalName().equals(strings[20])) {
							entries.add(Record.parse(children2.item(j)));
						}
					}
					thisNode.setEntries(entries);
				}
			}
		}
		else {
			// Table entry 24 is the exception message.
			throw new XmlEngineException(strings[24]);
		}
		return thisNode;
	}

	static {
		// decodes the packed string table, chunk by chunk
		String[] table = new String[26];
		// count is the next free slot in the table and rises by one per decoded chunk across both
		// passes.
		int count = 0;
		String charSequence = "";
		int length = charSequence.length();
		// c holds the length of the chunk about to be read; only the first chunk of each pass has
		// its length set here, and every later length is read from the character just before that
		// chunk.
		char c = '\u0015';
		int mask = 8;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			// position steps past the length character, or from -1 to 0 on the first chunk, so the
			// substring starts at the chunk's first data character.
			position++;
			char[] chars = charSequence.substring(position, position + c).toCharArray();
			int index = 0;
			do {
				int key;
				// The key depends on the character's position within its chunk and repeats every 7
				// characters, restarting at 0 for each chunk.
				switch (index % 7) {
					case 0:
						key = 91;
						break;
					case 1:
						key = 5;
						break;
					case 2:
						key = 12;
						break;
					case 3:
						key = 43;
						break;
					case 4:
						key = 12;
						break;
					case 5:
						key = 118;
						break;
					default:
						key = 97;
						break;
				}
				// Each character is XORed with mask ^ key; because XOR undoes itself, the packed
				// data holds each target character XORed with that same value.
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			// Each decoded chunk is interned and stored at the next index, so table order follows
			// chunk order in the packed data.
			table[count++] = new String(chars).intern();
			// position now points at the next chunk's length character, or at the end of the data.
			position += c;
			if (position < length) {
				c = charSequence.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second pass reads another packed sequence with its own first chunk length and
			// mask value; lastPart makes the loop stop once this pass runs out.
			charSequence = "";
			length = charSequence.length();
			c = '.';
			position = -1;
			mask = 102;
			lastPart = true;
		}
		// Assigned only after both passes finish, so the final static field is set exactly once.
		strings = table;
		defaultValue = strings[23];
	}

	private static Exception wrapException(final Exception innerException) {
		return innerException;
	}
}
