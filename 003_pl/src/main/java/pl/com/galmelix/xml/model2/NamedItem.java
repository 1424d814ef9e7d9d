/*
 * Reads a named item from a DOM element into an id and five text fields. All of them start as
 * empty strings, so a field whose child element is missing reads back as empty. fromNode checks
 * the element's name and takes the id from an attribute. It then maps each direct child element,
 * by its local name, to note, title, details, summary or alias, using the text of that element's
 * first child node.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class NamedItem extends XmlNodeHolder {
	
	public static final String TAG;
	
	
	
	private String alias = "";
	private String title = "";
	private String summary = "";
	private String details = "";
	private String note = "";
	private String id = "";
	
	
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * setId already stores the id in lowercase, so the result is lowercase whichever setter input
	 * was used: setId("AbC") stores and returns "abc".
	 */
	public String getId() {
		return id.toLowerCase();
	}
	
	public void setId(String id) {
		this.id = id.toLowerCase();
	}
	
	
	
	public static NamedItem fromNode(Node node) throws Exception {
		if (!node.getLocalName().equals(NAMES[1])) {
			throw new XmlException(NAMES[0]);
		}
		
		NamedItem ni = new NamedItem();
		ni.setNode(node);
		
		// The id comes from the NAMES[7] attribute. When that attribute is absent, id keeps its
		// empty default.
		Node att = node.getAttributes().getNamedItem(NAMES[7]);
		if (att != null) {
			ni.setId(att.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		// Child names that match none of the five entries are ignored. A repeated tag overwrites
		// the field, so the last occurrence wins.
		for(int i=0; i<children.getLength(); i++) {
			String tag = children.item(i).getLocalName();
			
			if (tag != null) {
				
				if (tag.equals(NAMES[2])) {
					
					// Only the first child node's value is kept. For an element holding plain
					// text, that is its text node. If the text is split across several nodes,
					// everything after the first is dropped.
					String value = children.item(i)
							 .getChildNodes().item(0)
							 .getNodeValue();
					ni.setNote(value);
				}
				else if (tag.equals(NAMES[3])) {
					
					String value = children.item(i)
							 .getChildNodes().item(0)
							 .getNodeValue();
					ni.setTitle(value);
				}
				else if (tag.equals(NAMES[8])) {
					
					String value = children.item(i)
							 .getChildNodes().item(0)
							 .getNodeValue();
					ni.setDetails(value);
				}
				else if (tag.equals(NAMES[5])) {
					
					String value = children.item(i)
							 .getChildNodes().item(0)
							 .getNodeValue();
					ni.setSummary(value);
				}
				else if (tag.equals(NAMES[6])) {
					
					String value = children.item(i)
							 .getChildNodes().item(0)
							 .getNodeValue();
					ni.setAlias(value);
				}
			}
		}
		return ni;
	}
	
	private static final String[] NAMES;
	
	// Decodes the packed, XOR-encoded tag names: two packed strings,
	// each made of length-prefixed chunks with its own salt.
	static {
		// The decoded names are stored in order, from the first packed string and then the second,
		// so their total must not exceed nine.
		String[] names = new String[9];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunkLength = '*';
		int salt = 26;
		boolean second = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] cc = packed.substring(pos, pos + chunkLength).toCharArray();
			int x = 0;
			do {
				int key;
				switch (x % 7) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 82;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 9;
					break;
				default:
					key = 121;
					break;
				}
				cc[x] = (char) (cc[x] ^ (salt ^ key));
				x++;
			} while (x < cc.length);
			// Interning lets equal names share one String instance.
			names[count++] = new String(cc).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = packed.charAt(pos);
			}
			else if (!second) {
				packed = "";
				length = packed.length();
				// The second packed string starts with its own first chunk length and salt. The
				// same seven keys are used.
				chunkLength = '\b';
				pos = -1;
				salt = 12;
				second = true;
			}
			else {
				break;
			}
		}
		NAMES = names;
		// TAG exposes names[4] to other classes.
		TAG = names[4];
	}
}
