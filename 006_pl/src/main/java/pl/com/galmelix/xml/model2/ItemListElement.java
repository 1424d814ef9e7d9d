/*
 * Turns a DOM node into a list of KeyValueElement entries. parse checks the node's local name
 * against the strings table, hands each direct child with the matching local name to
 * KeyValueElement.parse, and keeps the results in document order; any other node name raises
 * XmlException.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ItemListElement extends XmlNodeBase {

	private static final String[] strings;

	// the string table is stored encoded and unpacked when the class is loaded
	static {
		String[] decoded = new String[4];
		// The first call returns how many slots it filled, so the second call appends right after
		// them in the same array.
		int count = unpack("", 24, 50, decoded, 0);
		unpack("", 20, 92, decoded, count);
		strings = decoded;
		elementName = strings[0];
	}

	/**
	 * The first segment is firstLength chars long, and the char after each segment gives the
	 * length of the next one; each segment is decoded into target[count++], and the new count is
	 * returned.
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
		int[] mask = {17, 47, 92, 112, 15, 46, 69};
		char[] chars = part.toCharArray();
		int j = 0;
		do {
			// The mask repeats every seven chars, so position 7 reuses mask[0] and position 8
			// reuses mask[1].
			chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}
	
	public static final String elementName;
	/**
	 * Starts empty, so a parse that returns early still yields an empty list, not null.
	 */
	ArrayList<KeyValueElement> entries = new ArrayList<KeyValueElement>();
	
	public ArrayList<KeyValueElement> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<KeyValueElement> entries) {
		this.entries = entries;
	}

    public static ItemListElement parse(Node node) throws Exception {
        XmlNodeBase[] baseList = XmlNodeBase.getRegistry();
		
		ItemListElement data = new ItemListElement();

        String name = node.getLocalName();
		if (name.equals(strings[3])) {
			ArrayList<KeyValueElement> values = new ArrayList<KeyValueElement>();        
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
				// Without a registry, parse returns at the first child and leaves entries as the
				// initial empty list.
				if (baseList == null) return data;
                String childName = childNodes.item(i).getLocalName();
                if (childName != null) {
					if (childName.equals(strings[2])) {
						KeyValueElement e = KeyValueElement.parse(childNodes.item(i));
						values.add(e);
					}
				}
			}
			// The collected list replaces the initial one only after all children are read.
			data.setEntries(values);
		}else
			throw new XmlException(strings[1]);
	
        return data;
	}

}
