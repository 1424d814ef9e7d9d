/*
 * Builds a Document4 from a DOM element whose local name must equal strings[2], otherwise an
 * XmlException carrying strings[5] is thrown. Each element child is matched by local name against
 * four entries of strings and passed to the matching type's parser, whose result fills one of the
 * four fields. If a name repeats, the later child overwrites the earlier one. The names and
 * messages come from the strings table, filled once when the class is initialised.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document4 extends XmlNodeBase {

	private XmlEntry primary;

	private AttributeMap secondary;

	private PropertyMap2 tertiary;

	private Footer extra;

	public XmlEntry getPrimary() {
		return primary;
	}

	public void setPrimary(XmlEntry primary) {
		this.primary = primary;
	}

	public AttributeMap getSecondary() {
		return secondary;
	}

	public void setSecondary(AttributeMap secondary) {
		this.secondary = secondary;
	}

	public PropertyMap2 getTertiary() {
		return tertiary;
	}

	public void setTertiary(PropertyMap2 tertiary) {
		this.tertiary = tertiary;
	}

	public Footer getExtra() {
		return extra;
	}

	public void setExtra(Footer extra) {
		this.extra = extra;
	}

	public static Document4 parse(Node root) throws Exception {
		if (!root.getLocalName().equals(strings[2])) {
			throw new XmlException(strings[5]);
		}
		// A field stays null when no child with its name is present, so callers of the getters
		// must allow for null.
		Document4 object = new Document4();
		ArrayList<Request> arrayItems = new ArrayList<Request>();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentNode;
			// getLocalName is null for non-element nodes such as text and for nodes built without
			// namespace support, so these are skipped; unmatched elements are ignored as well.
			if (childNodes.item(i).getLocalName() == null) {
				continue;
			} else if (childNodes.item(i).getLocalName().equals(strings[3])) {
				currentNode = childNodes.item(i);
				XmlEntry value = XmlEntry.fromNode(currentNode);
				object.setPrimary(value);
			} else if (childNodes.item(i).getLocalName().equals(strings[0])) {
				currentNode = childNodes.item(i);
				AttributeMap value = AttributeMap.parse(currentNode);
				object.setSecondary(value);
			} else if (childNodes.item(i).getLocalName().equals(strings[4])) {
				currentNode = childNodes.item(i);
				PropertyMap2 value = PropertyMap2.parse(currentNode);
				object.setTertiary(value);
			} else if (childNodes.item(i).getLocalName().equals(strings[1])) {
				currentNode = childNodes.item(i);
				Footer value = Footer.fromNode(currentNode);
				object.setExtra(value);
			}
		}
		return object;
	}

	/**
	 * Static strings of this XmlNode.
	 */
	public static final String endMarker;

	/**
	 * Filled in order by the static block below; its length must equal the number of parts in both
	 * blocks, and endMarker takes the last entry.
	 */
	private static final String[] strings = new String[7];
	static {
		int stringNo = 0;
		String temp = "";
		int tempLength = temp.length();
		int partLength = 7;
		int mask = 74;
		boolean lastBlock = false;
		int sIndex = -1;
		while (true) {
			// ++sIndex steps past the length character, so with the starting length 7 the first
			// part spans indices 0 to 6, index 7 holds the next length and the next part starts at
			// index 8.
			String part = temp.substring(++sIndex, sIndex + partLength);
			char[] chars = part.toCharArray();
			int j = 0;
			// the first character is always decoded, even for an empty part
			do {
				char ch = chars[j];
				switch (j % 7) {
					case 0:
						ch ^= (mask ^ 47);
						break;
					case 1:
						ch ^= (mask ^ 123);
						break;
					case 2:
						ch ^= (mask ^ 94);
						break;
					case 3:
						ch ^= (mask ^ 68);
						break;
					case 4:
						ch ^= (mask ^ 9);
						break;
					case 5:
						ch ^= (mask ^ 81);
						break;
					default:
						ch ^= (mask ^ 5);
						break;
				}
				chars[j] = ch;
				j++;
			} while (j < chars.length);
			strings[stringNo++] = new String(chars).intern();
			sIndex += partLength;
			if (sIndex < tempLength) {
				partLength = temp.charAt(sIndex);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// continue with the second encoded block
			temp = "";
			tempLength = temp.length();
			partLength = 40;
			mask = 63;
			sIndex = -1;
			lastBlock = true;
		}
		endMarker = strings[6];
	};
}
