/*
 * Reads one DOM node into a pair of a SettingsDocument key and a SectionList value. parse checks
 * the node's local name against the strings table and walks its direct children. One child name
 * fills the key through SettingsDocument.fromNode, and another fills the value through
 * SectionList.parse. A wrong node name raises XmlException.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeyValueElement extends XmlNodeBase {

	private static final String[] strings;

	// the string table is stored encoded and unpacked when the class is loaded
	static {
		String[] decoded = new String[5];
		// The count returned by the first call is where the second call starts writing into the
		// five-slot array.
		int count = unpack("", 11, 11, decoded, 0);
		unpack("", 49, 78, decoded, count);
		strings = decoded;
		elementName = strings[4];
	}

	/**
	 * After the first segment, each segment is preceded by one char whose code is that segment's
	 * length; the loop ends once pos reaches the end of packed.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = packed.length();
		int segmentLength = firstLength;
		int pos = 0;
		while (true) {
			target[count++] = decode(packed.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos >= length)
				return count;
			segmentLength = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String part, int key) {
		int[] mask = {33, 38, 103, 108, 102, 105, 5};
		char[] chars = part.toCharArray();
		int j = 0;
		do {
			// Each char is combined with key and with mask[j % 7], so the mask cycles every seven
			// positions.
			chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}
	
	public static final String elementName;

	/**
	 * Stays null until parse meets a matching child.
	 */
	private SettingsDocument key;
	
	public SettingsDocument getKey() {
		return key;
	}

	public void setKey(SettingsDocument key) {
		this.key = key;
	}

	public SectionList getValue() {
		return value;
	}

	public void setValue(SectionList value) {
		this.value = value;
	}

	private SectionList value;

    public static KeyValueElement parse(Node node) throws Exception {
        XmlNodeBase[] baseList = XmlNodeBase.getRegistry();
		
        String name = node.getLocalName();
		if (name.equals(strings[2])) {
			KeyValueElement data = new KeyValueElement();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                String childName = childNodes.item(i).getLocalName();
				// Without a registry, only the first child is examined: a name matching strings[1]
				// there fills the value instead of the key, and the loop then stops.
				if (baseList == null) {
					if (childName.equals(strings[1]))
						data.setValue(SectionList.parse(childNodes.item(i)));
					break;
				}
				if (childName == null)
					continue;
				// If several children match, each later one overwrites the key or value set by an
				// earlier one.
				if (childName.equals(strings[1])) {
					data.setKey(SettingsDocument.fromNode(childNodes.item(i)));
					continue;
				}
				childName = childNodes.item(i).getLocalName();
				if (childName.equals(strings[0])) {
					SectionList list = SectionList.parse(childNodes.item(i));
					data.setValue(list);
				}
			}
			return data;
		}else
			throw new XmlException(strings[3]);	
	}
}
