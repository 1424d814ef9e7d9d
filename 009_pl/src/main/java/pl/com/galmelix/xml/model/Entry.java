/*
 * Turns one XML element into a flat record of six text fields. Each field is set from the first
 * text child of a matching sub-element, except the key, which comes from an attribute. Element,
 * attribute and error names come from a string table that is decoded once at class load by decode
 * and keyAt. Flags.isEnabled, checked on each parse, chooses between reading every child of the
 * element and reading only the first child of the attribute node.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Entry extends AbstractXmlNode {

	public static final String TAG_NAME;

	private static final String[] strings;

	static {
		// The two packed tables fill one nine-slot array; the second decode call continues at the
		// count the first call returns.
		String[] decoded = new String[9];
		int count = decode("", '\r', 40, decoded, 0);
		decode("", '\n', 85, decoded, count);
		strings = decoded;
		TAG_NAME = strings[5];
	}

	/**
	 * The string fields start as empty strings, so a field that parse never finds reads back as
	 * empty rather than null.
	 */
	private String name = "";

	public String getName() {
		return this.name;
	}

	public void setName(String v) {
		this.name = v;
	}

	private String type = "";

	public String getType() {
		return this.type;
	}

	public void setType(String v) {
		this.type = v;
	}

	private String title = "";

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String v) {
		this.title = v;
	}

	private String summary = "";

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String v) {
		this.summary = v;
	}

	private String url = "";

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String v) {
		this.url = v;
	}

	/**
	 * The key is lower-cased both when it is stored and when it is read, so an input of "AbC" is
	 * kept and returned as "abc".
	 */
	private String key = "";

	public String getKey() {
		return this.key.toLowerCase();
	}

	public void setKey(String v) {
		this.key = v.toLowerCase();
	}

	public static Entry parse(Node node) throws Exception {
		boolean enabled = Flags.isEnabled();
		if (node.getLocalName().equals(strings[8])) {
			Entry result = new Entry();
			result.setNode(node);
			NamedNodeMap attrs = node.getAttributes();
			Node attrNode = attrs.getNamedItem(strings[2]);
			// with the flag off the children are read from the attribute node
			Node parent = attrNode;
			// With the flag on, the key attribute is optional: if it is absent the key stays
			// empty, and the scan moves from the attribute to the element's own children.
			if (enabled) {
				if (attrNode != null)
					result.setKey(attrNode.getNodeValue());
				parent = node;
			}
			NodeList nodeList = parent.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				String childName = nodeList.item(i).getLocalName();
				if (!enabled) {
					// only the first child is looked at
					if (childName.equals(strings[1])) {
						String name1 = nodeList.item(i)
								.getChildNodes().item(0)
								.getNodeValue();
						result.setName(name1);
					}
					break;
				}
				if (childName == null)
					continue;
				// Each matched child gives its value through its first child node, which is the
				// text node for an element that holds only text; strings[1] fills name in the
				// flag-off branch above but url here.
				if (childName.equals(strings[1])) {
					String url1 = nodeList.item(i)
							.getChildNodes().item(0)
							.getNodeValue();
					result.setUrl(url1);
				} else if (childName.equals(strings[6])) {
					String type1 = nodeList.item(i)
							.getChildNodes().item(0)
							.getNodeValue();
					result.setType(type1);
				} else if (childName.equals(strings[7])) {
					String summary1 = nodeList.item(i)
							.getChildNodes().item(0)
							.getNodeValue();
					result.setSummary(summary1);
				} else if (childName.equals(strings[4])) {
					String title1 = nodeList.item(i)
							.getChildNodes().item(0)
							.getNodeValue();
					result.setTitle(title1);
				} else if (childName.equals(strings[0])) {
					String name1 = nodeList.item(i)
							.getChildNodes().item(0)
							.getNodeValue();
					result.setName(name1);
				}
			}
			return result;
		}
		throw new XmlException(strings[3]);
	}

	/**
	 * Decodes length-prefixed chunks of the packed string table; each chunk
	 * is XOR-ed with the mask and a seven-step key.
	 */
	private static int decode(String packed, char firstLength, int mask,
			String[] out, int count) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength)
					.toCharArray();
			int j = 0;
			do {
				// The key index j restarts at 0 for every chunk, and each character is XOR-ed with
				// the mask combined with the key, so equal key positions give different results
				// under the two masks.
				chars[j] = (char) (chars[j] ^ (mask ^ keyAt(j)));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= length)
				return count;
			chunkLength = packed.charAt(pos);
		}
	}

	/**
	 * The key repeats every seven characters, so index 9 gives 79, the same value as index 2.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 48;
		case 1:
			return 18;
		case 2:
			return 79;
		case 3:
			return 5;
		case 4:
			return 56;
		case 5:
			return 2;
		default:
			return 36;
		}
	}
}
