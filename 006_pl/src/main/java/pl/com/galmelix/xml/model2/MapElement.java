/*
 * Reads a DOM node into a String-to-String map. parse checks the node's local name against the
 * strings table, turns each direct child with the matching local name into an XmlEntry, and stores
 * its key and value. Any other node name raises XmlException.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.XmlEntry;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class MapElement extends XmlNodeBase {

	private static final String[] strings;

	// the string table is stored encoded and unpacked when the class is loaded
	static {
		String[] decoded = new String[4];
		// The second unpack call continues filling the array at the count the first one returns.
		int count = unpack("", 4, 52, decoded, 0);
		unpack("", 12, 85, decoded, count);
		strings = decoded;
		elementName = strings[1];
	}

	/**
	 * Each segment after the first is preceded by a char whose code is that segment's length; the
	 * return value is the next free slot in target.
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
		int[] mask = {108, 44, 77, 94, 85, 87, 47};
		char[] chars = part.toCharArray();
		int j = 0;
		do {
			// The mask index wraps with j % 7, so characters 0 and 7 use the same mask entry.
			chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}

	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public static final String elementName;

	/**
	 * Starts empty, so an early return from parse still gives a usable map.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

    public static MapElement parse(Node node) throws Exception {
        XmlNodeBase[] baseList = XmlNodeBase.getRegistry();
		MapElement data = new MapElement();

        String name = node.getLocalName();
		if (name.equals(strings[2])) {
			HashMap<String, String> values = new HashMap<String,String>();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
				// Without a registry, parse returns at the first child, before any entry is read,
				// so values stays the initial empty map.
				if (baseList == null) return data;
                String childName = childNodes.item(i).getLocalName();
                if (childName != null) {
					if (childName.equals(strings[0])) {
						XmlEntry attrib = XmlEntry.fromNode(childNodes.item(i));
						// HashMap.put replaces the value on a duplicate key, so the last child
						// with a given key wins.
						values.put(attrib.getKey(), attrib.getValue());
					}
                }
			}
			// The filled map replaces the default only after every child has been read.
			data.setValues(values);
		}else
			throw new XmlException(strings[3]);
	
        return data;
	}
}
