/*
 * Holds one boolean flag, false until set, that can be built from an XML node. fromXml reads the
 * value of the node's first child, passes it through DomSerializer.identity and parses it with
 * Boolean.parseBoolean, so only a case-insensitive "true" gives true. The static initializer
 * builds valueTag once, when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting3 {
	public static final String valueTag;
	private boolean enabled;

	public BooleanSetting3() {
		this.enabled = false;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public static BooleanSetting3 fromXml(Node xmlNode)
		throws XmlException
	{
		BooleanSetting3 setting = new BooleanSetting3();
		NodeList childNodes = xmlNode.getChildNodes();
		// The node must have at least one child, or item(0) returns null and getNodeValue throws.
		String text = childNodes.item(0).getNodeValue();
		boolean enabled = Boolean.parseBoolean(DomSerializer.identity(text));
		setting.setEnabled(enabled);
		return setting;
	}
	static {
		// Decodes the obfuscated constant with key 78
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 10;
				break;
			case 1:
				mask = 117;
				break;
			case 2:
				mask = 65;
				break;
			case 3:
				mask = 5;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 24;
				break;
			default:
				mask = 15;
				break;
			}
			// Each char is XORed with 78 ^ mask, and the mask repeats every seven positions, so
			// index 7 uses the same mask as index 0.
			chars[index] = (char) (chars[index] ^ (78 ^ mask));
			index++;
		} while (index < chars.length);
		valueTag = new String(chars).intern();
	}
}
