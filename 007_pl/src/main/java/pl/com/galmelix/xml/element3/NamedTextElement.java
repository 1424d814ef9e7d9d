/*
 * Holds a text entry read from a DOM element: a lowercased key attribute plus text, type, summary,
 * url and location values taken from child elements. parseText checks the element name against
 * NAMES2[3], reads the attribute named NAMES2[5], then copies the content of each recognised child
 * into the matching field. The static NAMES2 table supplies every name compared, and ELEMENT_NAME
 * is its first entry. Both key accessors lowercase, so the key is kept and returned in lower case.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class NamedTextElement extends XmlNodeBase {

	public static final String ELEMENT_NAME;

	/**
	 * Fields start as empty strings, so a child element that never appears leaves an empty value
	 * rather than null.
	 */
	private String text = "";

	private String type = "";

	private String summary = "";

	private String url = "";

	private String location = "";

	private String key = "";

	private static final String[] NAMES2;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getKey() {
		return key.toLowerCase();
	}

	public void setKey(String key) {
		// toLowerCase uses the default locale and throws NullPointerException on a null argument.
		this.key = key.toLowerCase();
	}

	/**
	 * Throws XmlException with NAMES2[1] when the node's local name differs from NAMES2[3].
	 */
	public static NamedTextElement parseText(Node node) throws Exception {
		final String[] sw = ColorEntry.getGuard();
		if (node.getLocalName().equals(NAMES2[3])) {
			NamedTextElement textElement = new NamedTextElement();
			textElement.setNode(node);
			final Node keyAttr = node.getAttributes().getNamedItem(NAMES2[5]);
			try {
				Node textNode = keyAttr;
				// With a non-null guard the key attribute is applied if present and the element's
				// own children are scanned; with a null guard textNode stays the attribute node,
				// so its children are scanned instead.
				if (sw != null) {
					if (keyAttr != null) {
						textElement.setKey(keyAttr.getNodeValue());
					}
					textNode = node;
				}
				NodeList items = textNode.getChildNodes();
				for (int i = 0; i < items.getLength(); i++) {
					final String localName = items.item(i).getLocalName();
					// On the null-guard path only the first child is looked at; a NAMES2[6] match
					// fills text, and the loop ends either way.
					if (sw == null) {
						if (localName.equals(NAMES2[6])) {
							textElement.setText(items.item(i).getChildNodes()
									.item(0).getNodeValue());
						}
						break;
					}
					if (localName == null) {
						continue;
					}
					// Each value is the node value of the child's first child, so an element whose
					// content is abc yields abc; a repeated child overwrites the earlier value.
					if (localName.equals(NAMES2[6])) {
						textElement.setLocation(items.item(i).getChildNodes()
								.item(0).getNodeValue());
					} else if (localName.equals(NAMES2[4])) {
						textElement.setType(items.item(i).getChildNodes()
								.item(0).getNodeValue());
					} else if (localName.equals(NAMES2[8])) {
						textElement.setUrl(items.item(i).getChildNodes()
								.item(0).getNodeValue());
					} else if (localName.equals(NAMES2[2])) {
						textElement.setSummary(items.item(i).getChildNodes()
								.item(0).getNodeValue());
					} else if (localName.equals(NAMES2[7])) {
						textElement.setText(items.item(i).getChildNodes()
								.item(0).getNodeValue());
					}
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			return textElement;
		} else {
			throw new XmlException(NAMES2[1]);
		}
	}

	private static Exception unwrap(Exception exception) {
		return exception;
	}

	static {
		// Nine slots are filled here; the first part uses chunk length 13 with key 17, and the
		// second restarts with length 13 and key 60.
		String[] names = new String[9];
		int i = 0;
		String encoded = "";
		int limit = encoded.length();
		int length = '\r';
		int key = 17;
		boolean lastPart = false;
		// the string table is stored xor-encoded in two parts of length-prefixed chunks
		for (int position = -1;;) {
			position++;
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				int mask;
				// For example char 3 of a chunk takes mask 35, so with key 17 it is xored with 17
				// ^ 35 = 50.
				switch (k % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 11;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[i++] = new String(chars).intern();
			position += length;
			if (position < limit) {
				length = encoded.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				encoded = "";
				limit = encoded.length();
				length = '\r';
				key = 60;
				position = -1;
				lastPart = true;
			}
		}
		NAMES2 = names;
		ELEMENT_NAME = NAMES2[0];
	}

}
