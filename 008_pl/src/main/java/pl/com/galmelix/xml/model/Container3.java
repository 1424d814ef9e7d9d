/*
 * Builds a Container3 from a DOM element by checking that the element's local name is the expected
 * one and then handing each recognised child element to its own parser. The tag names it matches
 * come from the keys table, which the static initializer fills once when the class loads. Each of
 * the four child kinds is stored through its setter, so the getters return null for any child that
 * was absent.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Container3 extends XmlBase {
	
	private Attribute2 info;
	
	public Attribute2 getInfo() {
		return info;
	}
	
	public void setInfo(Attribute2 info) {
		this.info = info;
	}
	
	private Settings2 settings;
	
	public Settings2 getSettings() {
		return settings;
	}
	
	public void setSettings(Settings2 settings) {
		this.settings = settings;
	}
	
	private Properties2 options;
	
	public Properties2 getOptions() {
		return options;
	}
	
	public void setOptions(Properties2 options) {
		this.options = options;
	}
	
	private Footer2 footer;
	
	public Footer2 getFooter() {
		return footer;
	}
	
	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}
	
	public static Container3 parse(Node node) throws Exception {
		// Any other element name fails at once with an XmlException, before an object is built.
		if(!node.getLocalName().equals(keys[6])) throw new XmlException(keys[5]);
		Container3 target = new Container3();
		
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			// Text, comment and whitespace nodes have no local name, so they are skipped.
			if(children.item(i).getLocalName() == null) continue;
			
			// If a name repeats, the later child overwrites the earlier one; names that match no
			// key are ignored.
			if(children.item(i).getLocalName().equals(keys[1])) {
				target.setInfo(Attribute2.parse(children.item(i)));
			} else if(children.item(i).getLocalName().equals(keys[2])) {
				target.setSettings(Settings2.parse(children.item(i)));
			} else if(children.item(i).getLocalName().equals(keys[0])) {
				target.setOptions(Properties2.parseMap(children.item(i)));
			} else if(children.item(i).getLocalName().equals(keys[3])) {
				target.setFooter(Footer2.parse(children.item(i)));
			}
		}
		
		return target;
	}
	
	public static final String label;
	
	private static final String[] keys;
	static {
		String[] decoded = new String[7];
		int count = 0;
		// The returned count carries into the second call, so the second block fills the slots
		// after the first block's strings.
		count = decodeBlock("", '\u0012', 115, decoded, count);
		count = decodeBlock("", '(', 126, decoded, count);
		keys = decoded;
		label = keys[4];
	}
	
	// Reads length-prefixed chunks from the block and decodes each one into the target array.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while(true) {
			target[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if(pos >= data.length()) return count;
			// After the first chunk, each chunk's length is read from the single char that
			// precedes it.
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch(index % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 52;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 14;
					break;
			}
			// The mask cycles with period 7; for example, with key 115 at index 8 (8 % 7 = 1, mask
			// 52), the char is XORed with 115 ^ 52 = 71.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}
	
}
