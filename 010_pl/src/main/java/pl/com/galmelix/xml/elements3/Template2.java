/*
 * Builds an in-memory model of one XML element from a DOM node. The static parse method checks the
 * root's local name, walks its direct children and fills a new instance through its setters. Each
 * child is dispatched by local name to a text read, to a nested parser such as Header.parse or
 * Catalog2.parse, or to a loop over grandchildren that builds lists and maps. All tag and message
 * names come from a string table that the static initializer builds once when the class loads. The
 * getters and setters expose the parsed parts, and the constructor's empty defaults stand until a
 * matching child is seen.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlProperty;

public class Template2 extends XmlNodeBase {
	/**
	 * Filled from nested Template elements found under one wrapper child, and replaced as a whole
	 * rather than appended each time that wrapper is parsed.
	 */
	private ArrayList<Template> entries;
	private MultiMapElement menu;
	private Attributes2 sidebar;
	private String caption;
	private ArrayList<String> names;
	private PropertyMap2 content;
	private StringListElement2 summary;
	private String title;
	private String subtitle;
	private Header header;
	private Footer footer;
	private ArrayList<ResourceElement> items;
	private String path;
	private Catalog2 layout;
	private String prefix;
	/**
	 * Keyed by XmlProperty type; parse builds this map and options together from one child
	 * element, so a later child of that kind replaces both.
	 */
	private HashMap<String, String> parameters;

	private HashMap<String, String> options;

	private ArrayList<String> keys;

	public static final String defaultName;

	/**
	 * Table of tag names and messages indexed by position; parse and defaultName read fixed slots,
	 * so reordering the table changes which tags match.
	 */
	private static final String[] strings;

	// Decodes the string table: two sources of length-prefixed segments, each with its own key
	static {
		// The table has 26 slots, and baseIndex fills them in order across both sources.
		String[] decoded = new String[26];
		int baseIndex = 0;
		String sourceString = "";
		int sourceLength = "".length();
		// lastChar holds the length of the next segment: the first length is set here, and later
		// ones are read from the character that follows each segment.
		char lastChar = '\t';  // 9
		int nextIndex = -1;
		int key = 97;
		boolean lastSource = false;

		while (true) {
			// nextIndex starts at -1 so that this increment puts the first segment at offset 0,
			// and afterwards it steps past the length character. For example, a 9-character
			// segment at 0 to 8 leaves nextIndex at 9, where the next length is read, and the next
			// segment starts at 10.
			nextIndex++;
			char[] chars = sourceString.substring(nextIndex, nextIndex + lastChar).toCharArray();
			int charIndex = 0;

			do {
				int maskValue;

				// The mask cycles through seven values by position, and each value is combined
				// with the current source's key before the XOR, so one character maps differently
				// depending on its slot and its source.
				switch (charIndex % 7) {
					case 0:
						maskValue = 90;
						break;
					case 1:
						maskValue = 42;
						break;
					case 2:
						maskValue = 19;
						break;
					case 3:
						maskValue = 44;
						break;
					case 4:
						maskValue = 35;
						break;
					case 5:
						maskValue = 34;
						break;
					default:
						maskValue = 84;
						break;
				}

				chars[charIndex] = (char)(chars[charIndex] ^ (key ^ maskValue));
				charIndex++;
			} while (charIndex < chars.length);

			// Interned so that each table entry is the canonical shared String instance.
			decoded[baseIndex++] = new String(chars).intern();

			// Moves past the segment; while characters remain, the character at the new position
			// gives the next segment's length.
			if ((nextIndex += lastChar) < sourceLength) {
				lastChar = sourceString.charAt(nextIndex);
				continue;
			}

			// Once the second source is exhausted the table is complete; otherwise the state is
			// reset to read the second source with its own first length and key.
			if (lastSource) {
				break;
			}

			sourceString = "";
			sourceLength = "".length();
			lastChar = '\u0014';
			nextIndex = -1;
			key = 75;
			lastSource = true;
		}

		strings = decoded;
		// defaultName is taken from the table here, so it is available as soon as class
		// initialization finishes.
		defaultName = strings[3];
	}

	/**
	 * Gives every String field an empty value and every list and map a fresh empty instance, so
	 * callers can read or add to them without null checks; menu, sidebar, content, summary, header
	 * and footer stay null until they are set.
	 */
	public Template2() {
		int[] flags = Guard.getFlags();
		this.title = "";
		this.subtitle = "";
		this.parameters = new HashMap<>();
		this.options = new HashMap<>();
		this.prefix = "";
		this.entries = new ArrayList<>();
		this.caption = "";
		this.names = new ArrayList<>();
		this.keys = new ArrayList<>();
		this.items = new ArrayList<>();
		this.layout = null;
		this.path = "";

		// When Guard returns non-null flags, the shared string array in XmlNodeBase is replaced
		// with a one-slot array.
		if (flags != null) {
			XmlNodeBase.setStrings(new String[1]);
		}
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this object; setItems
	 * likewise keeps the caller's list reference.
	 */
	public ArrayList<ResourceElement> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<ResourceElement> items) {
		this.items = items;
	}

	public ArrayList<String> getKeys() {
		return this.keys;
	}

	public void setKeys(ArrayList<String> keys) {
		this.keys = keys;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public ArrayList<String> getNames() {
		return this.names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<Template> getEntries() {
		return this.entries;
	}

	public void setEntries(ArrayList<Template> entries) {
		this.entries = entries;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public HashMap<String, String> getOptions() {
		return this.options;
	}

	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}

	public HashMap<String, String> getParameters() {
		return this.parameters;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public Footer getFooter() {
		return this.footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public StringListElement2 getSummary() {
		return this.summary;
	}

	public void setSummary(StringListElement2 summary) {
		this.summary = summary;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public MultiMapElement getMenu() {
		return this.menu;
	}

	public void setMenu(MultiMapElement menu) {
		this.menu = menu;
	}

	public PropertyMap2 getContent() {
		return this.content;
	}

	public void setContent(PropertyMap2 content) {
		this.content = content;
	}

	public Catalog2 getLayout() {
		return this.layout;
	}

	public void setLayout(Catalog2 layout) {
		this.layout = layout;
	}

	public Attributes2 getSidebar() {
		return this.sidebar;
	}

	public void setSidebar(Attributes2 sidebar) {
		this.sidebar = sidebar;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Header getHeader() {
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Expects a namespace-aware DOM node, because local names are compared; a root without a local
	 * name makes the first check throw NullPointerException. Each recognised child sets one part,
	 * and if a tag appears twice the later child overwrites the earlier result.
	 */
	public static Template2 parse(Node node) throws Exception {
		int[] flags = Guard.getFlags();

		if (node.getLocalName().equals(strings[10])) {
			Template2 template = new Template2();
			template.setNode(node);

			NodeList childNodes = node.getChildNodes();
			int index = 0;

			// Walks the direct children in document order, and each pass handles one child through
			// the labelled loop below, which is left by break once a branch finishes.
			while (index < childNodes.getLength()) {
				String nodeType = childNodes.item(index).getLocalName();

				try {
					parseChild:
					while (true) {
						if (flags == null) {
							// Text, comment and other non-element children have no local name, so
							// they are skipped here.
							if (nodeType == null) {
								break;
							}
							nodeType = childNodes.item(index).getLocalName();
						}

						boolean jumpToParseResource = nodeType.equals(strings[13]);

						if (flags == null) {
							if (jumpToParseResource) {
								// Text-valued children take the value of their first child node.
								// For an element with no children item(0) returns null, so
								// getNodeValue throws and parse passes the exception on.
								String titleValue = childNodes.item(index).getChildNodes().item(0).getNodeValue();
								template.setTitle(titleValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[11]);
							if (jumpToParseResource) {
								String subtitleValue = childNodes.item(index).getChildNodes().item(0).getNodeValue();
								template.setSubtitle(subtitleValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[5]);
							if (jumpToParseResource) {
								// Structured children are handed to their own type's parser along
								// with the child node, and the result replaces any earlier value.
								Header headerValue = Header.parse(childNodes.item(index));
								template.setHeader(headerValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[9]);
							if (jumpToParseResource) {
								Attributes2 sidebarValue = Attributes2.parse(childNodes.item(index));
								template.setSidebar(sidebarValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[4]);
							if (jumpToParseResource) {
								Catalog2 layoutValue = Catalog2.parse(childNodes.item(index));
								template.setLayout(layoutValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[25]);
							if (jumpToParseResource) {
								PropertyMap2 contentValue = PropertyMap2.fromNode(childNodes.item(index));
								template.setContent(contentValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[24]);
							if (jumpToParseResource) {
								MultiMapElement menuValue = MultiMapElement.fromNode(childNodes.item(index));
								template.setMenu(menuValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[12]);
							if (jumpToParseResource) {
								String pathValue = childNodes.item(index).getChildNodes().item(0).getNodeValue();
								template.setPath(pathValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[19]);
							if (jumpToParseResource) {
								StringListElement2 summaryValue = StringListElement2.fromNode(childNodes.item(index));
								template.setSummary(summaryValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[2]);
							if (jumpToParseResource) {
								Footer footerValue = Footer.parse(childNodes.item(index));
								template.setFooter(footerValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[18]);
							if (jumpToParseResource) {
								// Fresh maps are built for each occurrence. Children with one tag
								// go to parameters and children with another go to options, each
								// keyed by the property's type, so a repeated type keeps the last
								// value; children matching neither tag are ignored.
								HashMap<String, String> parameters = new HashMap<>();
								HashMap<String, String> options = new HashMap<>();

								NodeList paramNodes = childNodes.item(index).getChildNodes();

								int paramIndex = 0;
								while (paramIndex < paramNodes.getLength()) {
									Node paramNode = paramNodes.item(paramIndex);
									nodeType = paramNode.getLocalName();

									if (flags != null) {
										continue parseChild;
									}

									if (nodeType != null) {
										nodeType = paramNode.getLocalName();

										if (nodeType.equals(strings[0])) {
											XmlProperty property = XmlProperty.fromNode(paramNode);
											parameters.put(property.getType(), property.getValue());
										} else if (paramNode.getLocalName().equals(strings[15])) {
											XmlProperty property = XmlProperty.fromNode(paramNode);
											options.put(property.getType(), property.getValue());
										}
									}

									++paramIndex;

									if (flags != null) {
										break;
									}
								}

								// Both maps are replaced together even when one is empty,
								// discarding the constructor's maps or those from an earlier
								// occurrence.
								template.setOptions(options);
								template.setParameters(parameters);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[8]);
							if (jumpToParseResource) {
								String prefixValue = childNodes.item(index).getChildNodes().item(0).getNodeValue();
								template.setPrefix(prefixValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[16]);
							if (jumpToParseResource) {
								NodeList entryNodes = childNodes.item(index).getChildNodes();
								ArrayList<Template> entries = new ArrayList<>();

								int entryIndex = 0;
								while (entryIndex < entryNodes.getLength()) {
									Node entryNode = entryNodes.item(entryIndex);
									nodeType = entryNode.getLocalName();

									if (flags != null) {
										continue parseChild;
									}

									// Only grandchildren with the entry tag are parsed as
									// Template; text nodes and other tags are skipped but still
									// advance the index.
									if (nodeType != null && entryNode.getLocalName().equals(strings[20])) {
										Template entry = Template.parse(entryNode);
										entries.add(entry);
									}

									++entryIndex;

									if (flags != null) {
										break;
									}
								}

								template.setEntries(entries);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[22]);
							if (jumpToParseResource) {
								String captionValue = childNodes.item(index).getChildNodes().item(0).getNodeValue();
								template.setCaption(captionValue);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[14]);
							if (jumpToParseResource) {
								NodeList nameNodes = childNodes.item(index).getChildNodes();
								ArrayList<String> names = new ArrayList<>();

								int nameIndex = 0;
								while (nameIndex < nameNodes.getLength()) {
									nodeType = nameNodes.item(nameIndex).getLocalName();

									if (flags != null) {
										continue parseChild;
									}

									if (nodeType != null) {
										nodeType = nameNodes.item(nameIndex).getLocalName();

										if (nodeType.equals(strings[6])) {
											// Each name is the text of the matching grandchild's
											// first child node, so an empty name element throws
											// just as the single-text fields do.
											nodeType = nameNodes.item(nameIndex).getChildNodes().item(0).getNodeValue();
											names.add(nodeType);
										}
									}

									++nameIndex;

									if (flags != null) {
										break;
									}
								}

								template.setNames(names);
								break;
							}

							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[7]);
							if (jumpToParseResource) {
								NodeList keyNodes = childNodes.item(index).getChildNodes();
								ArrayList<String> keys = new ArrayList<>();

								int keyIndex = 0;
								while (keyIndex < keyNodes.getLength()) {
									nodeType = keyNodes.item(keyIndex).getLocalName();

									if (flags != null) {
										continue parseChild;
									}

									if (nodeType != null) {
										Node keyNode = keyNodes.item(keyIndex);
										nodeType = keyNode.getLocalName();

										if (nodeType.equals(strings[23])) {
											keyNode = keyNodes.item(keyIndex);
											// Keys are read through Guard.fromNode and its value,
											// not directly as text the way names are.
											String key = Guard.fromNode(keyNode).getValue();
											keys.add(key);
										}
									}

									++keyIndex;

									if (flags != null) {
										break;
									}
								}

								template.setKeys(keys);
								break;
							}

							// This is the last check in the chain, and its result decides below
							// whether the child is the resource list; an unmatched child leaves
							// the flag false and is ignored.
							jumpToParseResource = childNodes.item(index).getLocalName().equals(strings[1]);
						}

						if (!jumpToParseResource) {
							break;
						}

						// Builds items in document order from grandchildren with the resource tag,
						// parsing each one with ResourceElement.parse.
						ArrayList<ResourceElement> items = new ArrayList<>();
						NodeList resourceNodes = childNodes.item(index).getChildNodes();

						int resourceIndex = 0;
						while (resourceIndex < resourceNodes.getLength()) {
							nodeType = resourceNodes.item(resourceIndex).getLocalName();

							if (flags != null) {
								continue parseChild;
							}

							if (nodeType != null && resourceNodes.item(resourceIndex).getLocalName().equals(strings[17])) {
								Node resourceNode = resourceNodes.item(resourceIndex);
								ResourceElement resource = ResourceElement.parse(resourceNode);
								items.add(resource);
							}

							++resourceIndex;

							if (flags != null) {
								break;
							}
						}

						template.setItems(items);
						break;
					}
				} catch (Exception e) {
					// unwrap returns the same exception, so a failure from a nested parser or a
					// missing text node reaches the caller unchanged and stops the parse.
					throw unwrap(e);
				}

				++index;

				// With non-null flags the template is returned after its first child, and the
				// remaining children are not read.
				if (flags != null) {
					return template;
				}
			}

			return template;
		} else {
			// A root whose local name doesn't match the expected tag is rejected with a message
			// from the string table instead of being parsed.
			throw new XmlException(strings[21]);
		}
	}

	/**
	 * Returns its argument unchanged; the catch in parse rethrows every parse failure through this
	 * single point.
	 */
	private static Exception unwrap(Exception e) {
		return e;
	}
}
