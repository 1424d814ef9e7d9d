/*
 * Reads a DOM element into a string-to-string map. parse checks the element's local name against
 * rootTag. It then turns each direct child element whose local name matches tagNames[1] into an
 * XmlEntry and stores that entry's key and value.
 */
package pl.com.galmelix.xml.config2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class KeyValueMap extends XmlNodeHolder {
	
	private HashMap<String, String> map = new HashMap<>();

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
	
	public static final String rootTag = decode("");
	private static final String [] tagNames = {
		decode(""), decode("")
	};
	
	// Tag names are stored XOR-encoded with a repeating five-value mask.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 5) {
				// Same scheme as in Config but with different mask values; for index 6, 6 % 5 = 1,
				// which selects 16.
				case 0: mask = 85; break;
				case 1: mask = 16; break;
				case 2: mask = 2; break;
				case 3: mask = 106; break;
				default: mask = 89; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Throws XmlException with tagNames[0] as its message on a wrong root name; the holder's node
	 * is not set here.
	 */
	public static KeyValueMap parse(Node root) throws Exception {
		if(!root.getLocalName().equals(rootTag))
			throw new XmlException(tagNames[0]);
		
		KeyValueMap holder = new KeyValueMap();
		// A new map per call, so holders from separate parses never share one.
		HashMap<String, String> map = new HashMap<>();
		NodeList items = root.getChildNodes();
		for(int k = 0; k < items.getLength(); k++) {
			Node item = items.item(k);
			// Non-element children have a null local name and are skipped, and non-matching
			// elements are ignored; a repeated key keeps the last entry's value.
			if(item.getLocalName() != null) {
				if(item.getLocalName().equals(tagNames[1])) {
					XmlEntry child = XmlEntry.fromNode(item);
					map.put(child.getKey(), child.getValue());
				}
			}
		}
		holder.setMap(map);
		return holder;
	}
}
