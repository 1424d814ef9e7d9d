/*
 * Builds a key-to-value map from one DOM element. parse checks the element's local name against a
 * string table, hands each matching child element to ColorEntry.parse and stores that entry's key
 * and value, then sets the finished map on a new instance. The static block fills the table once
 * at class load, before parse can run, and also sets tagName from it.
 */
package pl.com.galmelix.xml.element3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PropertyMap extends XmlNodeBase {
	public static final String tagName;
	
	/**
	 * Starts as an empty map from the constructor; setProperties swaps in the given reference, so
	 * getProperties returns that same map and callers can change it.
	 */
	private HashMap<String, String> properties;

	/**
	 * Positions by use: [0] is compared with child names, [3] with the element's own name, [2] is
	 * the XmlException message and [1] becomes tagName.
	 */
	private static final String[] lookupNames;

	static {
		// Each part is XORed character by character with key ^ mask, where mask cycles through
		// seven values by position modulo 7, and the character right after a part gives the next
		// part's length. Results are interned and stored in order. When the first source runs out,
		// the loop moves to the second source with its own start length and key 125, and it ends
		// when that source runs out too.
		String[] stringArray = new String[4];
		int wordIndex0 = 0;
		String encodedString0 = "";
		int encodedStringLength = encodedString0.length();
		char partLength = (char) 3;
		int stringIndex = -1;

		// Decodes the obfuscated string table in two passes, each with its own key.
		decode:
		while (true) {
			int key = 47;
			String encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
			int wordIndex1 = -1;
			while (true) {
				char[] encodedPartAsArray = encodedPart.toCharArray();
				int arrayIndex = 0;
				do {
					int mask;
					switch (arrayIndex % 7) {
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 81;
						break;
					}
					encodedPartAsArray[arrayIndex] = (char) (encodedPartAsArray[arrayIndex] ^ (key ^ mask));
					arrayIndex++;
				} while (arrayIndex < encodedPartAsArray.length);

				String decoded = new String(encodedPartAsArray).intern();
				switch (wordIndex1) {
				case 0:
					stringArray[wordIndex0++] = decoded;
					if ((stringIndex += partLength) < encodedStringLength) {
						partLength = encodedString0.charAt(stringIndex);
						break;
					}
					break decode;
				default:
					stringArray[wordIndex0++] = decoded;
					if ((stringIndex += partLength) < encodedStringLength) {
						partLength = encodedString0.charAt(stringIndex);
						continue decode;
					}

					encodedString0 = "";
					encodedStringLength = encodedString0.length();
					partLength = (char) 52;
					stringIndex = -1;
					break;
				}

				key = 125;
				encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
				wordIndex1 = 0;
			}
		}
		lookupNames = stringArray;
		tagName = lookupNames[1];
	}
	
	
	
	public PropertyMap() {
		this.properties = new HashMap<String, String>();
	}

	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	public static PropertyMap parse(Node node) throws Exception {
		
		// Read once and tested for each child; when it is null, the first child ends the loop and
		// the instance keeps its constructor's empty map.
		String[] flags = ColorEntry.getFlags();
		if (node.getLocalName().equals(PropertyMap.lookupNames[3])) {
			PropertyMap pm = new PropertyMap();
			HashMap<String, String> properties = new HashMap<String, String>();
	
			NodeList nl = node.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node1 = nl.item(i);
				if (flags == null) {
					return pm;
				}
	    
				// Children without a local name, such as text between elements, are passed over.
				if (flags == null || (node1.getLocalName() != null)) {
					String local = node1.getLocalName();
					if (local.equals(PropertyMap.lookupNames[0]) || (flags == null)) {
						ColorEntry ce = ColorEntry.parse(node1);
						// HashMap.put replaces an earlier value for a repeated key, so the last
						// entry with that key wins.
						properties.put(ce.getKey(), ce.getValue());
					}
				}
			}
	
			pm.setProperties(properties);
			return pm;
		}
		else {
			// Any other element name is rejected, so a wrong element never yields an empty map.
			throw new XmlException(PropertyMap.lookupNames[2]);
		}
	}
	
	private static Exception unwrap(Exception exception) {
		return exception;
	}
}
