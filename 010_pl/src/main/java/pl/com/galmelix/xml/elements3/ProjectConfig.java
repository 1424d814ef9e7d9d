/*
 * Builds a ProjectConfig from a DOM element and fails with an XmlException when the element's
 * local name is wrong. Each child is matched by local name against the NAMES table and handed to
 * the parser of one child type, and the result goes into the field for that type. If a name
 * appears more than once, each later child overwrites the earlier result, so the last one wins.
 * Children with an unknown or null local name are ignored. NAMES must be filled by the static
 * initializer before parse can match anything, and the class loads it before parse first runs.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

/**
 * XML element that holds at most one of each of its child elements.
 */
public class ProjectConfig extends XmlNodeBase implements SiteModel {
	/**
	 * Each field stays null when no child with its name appears.
	 */
	private ElementGroup frame;
	private Header3 pattern;
	private Footer2 template;
	private Frame size;
	private TextValue style;
	private EntryList group;
	private Settings3 mapping;
	private Content options;
	private PropertyMap script;
	
	public ElementGroup getFrame() { return frame; }
	public void setFrame(ElementGroup frame) { this.frame = frame; }

	public Header3 getPattern() { return pattern; }
	public void setPattern(Header3 pattern) { this.pattern = pattern; }

	public Footer2 getTemplate() { return template; }
	public void setTemplate(Footer2 template) { this.template = template; }

	public Frame getSize() { return size; }
	public void setSize(Frame size) { this.size = size; }

	public TextValue getStyle() { return style; }
	public void setStyle(TextValue style) { this.style = style; }

	public EntryList getGroup() { return group; }
	public void setGroup(EntryList group) { this.group = group; }

	public Settings3 getMapping() { return mapping; }
	public void setMapping(Settings3 mapping) { this.mapping = mapping; }

	public Content getOptions() { return options; }
	public void setOptions(Content options) { this.options = options; }

	public PropertyMap getScript() { return script; }
	public void setScript(PropertyMap script) { this.script = script; }
	
	public static ProjectConfig parse(Node subNode) throws Exception {
		// The match is on local name only, so any namespace prefix is ignored.
		if (subNode.getLocalName().equals(NAMES[7])) {
			ProjectConfig value = new ProjectConfig();
			NodeList subTags = subNode.getChildNodes();
			for (int i = 0; i < subTags.getLength(); i++) {
				Node node = subTags.item(i);
				// Every branch repeats the null check because text and comment nodes have a null
				// local name.
				if (node.getLocalName() != null && node.getLocalName().equals(NAMES[11])) {
					Header3 obj =  Header3.parse(node);
					value.setPattern(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[8])) {
					Footer2 obj =  Footer2.parse(node);
					value.setTemplate(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[0])) {
					Frame obj =  Frame.parse(node);
					value.setSize(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[3])) {
					TextValue obj =  TextValue.parse(node);
					value.setStyle(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[9])) {
					EntryList obj =  EntryList.parse(node);
					value.setGroup(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[1])) 
					value.setFrame(ElementGroup.fromNode(node));
				else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[5])) 
					value.setMapping(Settings3.parse(node));
				else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[4])) {
					Content obj =  Content.parse(node);
					value.setOptions(obj);
				} else if (node.getLocalName() != null && node.getLocalName().equals(NAMES[10])) 
					value.setScript(PropertyMap.parseProperties(node));
			}
			// Children with an unmatched name leave their fields unset, and no error is raised for
			// them.
			return value;
		}
		// The message text comes from the decoded table like the tag names.
		throw new XmlException(NAMES[6]);
	}


	/**
	 * Set to NAMES[2], an entry that parse does not compare with any child name.
	 */
	public static final String DEFAULT_NAME;

	private static final String[] NAMES;

	// Decodes the string table: two encoded blocks of length-prefixed chunks, each block with its own key.
	static {
		// One slot for each decoded chunk across both blocks, twelve in all; count indexes them in
		// decode order.
		String[] names = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk's length is given here; each later length is read from the data.
		int chunkLength = 13;
		int key = 61;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 7;
				break;
				case 1: mask = 59;
				break;
				case 2: mask = 86;
				break;
				case 3: mask = 99;
				break;
				case 4: mask = 53;
				break;
				case 5: mask = 87;
				break;
				default: mask = 58;
				break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			dataLength = data.length();
			// The second block starts with a different chunk length and key from the first.
			chunkLength = 23;
			key = 69;
			pos = -1;
		}
		NAMES = names;
		DEFAULT_NAME = NAMES[2];
	}

}
