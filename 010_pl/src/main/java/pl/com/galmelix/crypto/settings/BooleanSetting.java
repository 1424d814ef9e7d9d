/*
 * Holds one on/off flag that starts false, and builds one from an XML node by reading its first
 * child's value, passing it through DomSerializer.identity and parsing it as a boolean.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting {
	public static final String text;

	static {
		// stored XOR-masked, unmasked on class load
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The key for each character cycles through seven values by index modulo 7 and is
			// XORed with 102 before it is applied.
			switch (i % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ (102 ^ mask));
		}
		text = new String(chars).intern();
	}
	
	private boolean enabled;

	public BooleanSetting() {
		this.enabled = false;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static BooleanSetting fromNode(Node node) throws XmlException {
		BooleanSetting result = new BooleanSetting();

		// The node must have at least one child, or item(0) returns null and this call throws.
		String content = node.getChildNodes().item(0).getNodeValue();
		content = DomSerializer.identity(content);
		// This gives true only for "true" in any letter case, and false for null or any other
		// text.
		boolean parsed = Boolean.parseBoolean(content);

		result.setEnabled(parsed);
		return result;
	}
}
