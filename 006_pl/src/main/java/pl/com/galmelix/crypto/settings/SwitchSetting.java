/*
 * Holds one boolean option read from an XML element. fromNode takes the text of the element's
 * first child, passes it through DomSerializer.identity and parses it with Boolean.parseBoolean,
 * so any value other than a case-insensitive "true" gives false. The element name is kept in
 * tagName, which is filled once when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class SwitchSetting {
	private boolean enabled = false;

	public static final String tagName;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public static SwitchSetting fromNode(Node node) throws XmlException {
		SwitchSetting setting = new SwitchSetting();
		String value = DomSerializer.identity(node.getChildNodes().item(0).getNodeValue());
		boolean enabled = Boolean.parseBoolean(value);

		setting.setEnabled(enabled);
		return setting;
	}

	// Decodes the tag name.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			 case 0: mask = 124;
			         break;
			 case 1: mask = 55;
			         break;
			 case 2: mask = 32;
			         break;
			 case 3: mask = 88;
			         break;
			 case 4: mask = 114;
			         break;
			 case 5: mask = 13;
			         break;
			 default: mask = 56;
			}
			// Each char is XORed with 11 ^ mask, where mask cycles through seven values by
			// position.
			chars[index] = (char) (chars[index] ^ (11 ^ mask));
			index++;
		} while (index < chars.length);
		tagName = new String(chars).intern();
	}
}
