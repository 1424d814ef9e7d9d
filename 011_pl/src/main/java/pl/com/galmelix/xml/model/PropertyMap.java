/*
 * Builds a key/value lookup from one XML element. parse checks the element's local name, walks its
 * direct children and hands each matching child to Entry.parse. It stores each returned key and
 * value in a fresh HashMap, which then replaces the instance's map. The names used in the checks,
 * the error message and XML_ID all come from the NAMES table that the static block fills once.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class PropertyMap extends XmlNodeBase {

	public static final String XML_ID;

	private HashMap<String, String> properties = new HashMap<String, String>();

	private static final String NAMES[];

	// decodes the obfuscated string table
	static {
		String[] strings = new String[4];
		int index = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 12;
		int pos = -1;
		int key = 27;
		boolean secondPart = false;
		// Each chunk's chars are XORed with key ^ a mask picked by index mod 7. After a chunk, the
		// char at the next position gives the next chunk's length. When the first data runs out,
		// the loop restarts once with a second key and then stops.
		for (;;) {
			pos = pos + 1;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 66;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 106;
					break;
				case 4:
					mask = 118;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 68;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[index++] = new String(chars).intern();
			pos = pos + chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 12;
			pos = -1;
			key = 120;
			secondPart = true;
		}
		NAMES = strings;
		XML_ID = NAMES[2];
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes show up in this object.
	 */
	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties (HashMap<String, String> properties) {
		this.properties = properties;
	}
	
	public static PropertyMap parse (Node node) throws Exception {
		PropertyMap map = new PropertyMap();
		
		if (!node.getLocalName().equals(NAMES[0])) throw new XmlException(NAMES[1]);
		
		HashMap<String, String> properties = new HashMap<String, String>();
		NodeList children = node.getChildNodes();
			
		for(int i = 0; i < children.getLength(); i++) {
			Node prop = children.item(i);
			// Text and comment children have no local name, so the null test must come before the
			// name comparison.
			if (prop.getLocalName() == null || !prop.getLocalName().equals(NAMES[3])) continue;
			Entry p = Entry.parse(prop);
			// If two entries share a key, the later one in document order overwrites the earlier
			// value.
			properties.put(p.getKey(), p.getValue());
		}
		
		map.setProperties(properties);
		
		return map;
	}

}
