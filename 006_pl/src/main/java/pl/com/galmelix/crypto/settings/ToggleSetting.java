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

public class ToggleSetting {
	private boolean enabled = false;

	public static final String tagName;

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static ToggleSetting fromNode(Node node) throws XmlException {
		ToggleSetting setting = new ToggleSetting();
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
			 case 0: mask = 28;
			         break;
			 case 1: mask = 125;
			         break;
			 case 2: mask = 65;
			         break;
			 case 3: mask = 108;
			         break;
			 case 4: mask = 24;
			         break;
			 case 5: mask = 126;
			         break;
			 default: mask = 54;
			}
			// Each char is XORed with 68 ^ mask, where mask cycles through seven values by
			// position.
			chars[index] = (char) (chars[index] ^ (68 ^ mask));
			index++;
		} while (index < chars.length);
		tagName = new String(chars).intern();
	}
}
