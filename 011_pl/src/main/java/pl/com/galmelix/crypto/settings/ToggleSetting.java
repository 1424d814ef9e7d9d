/*
 * Holds a boolean switch that starts off and can be built from a DOM node: fromNode reads the
 * value of the node's first child, passes it through DomSerializer.identity and sets the switch
 * only when Boolean.parseBoolean accepts "true", ignoring case. A static initializer builds
 * decodedLiteral once by XOR-ing each literal character with a seven-step mask and the key 78.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class ToggleSetting {
	public static final String decodedLiteral;

	private boolean enabled = false;
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public static ToggleSetting fromNode(Node node) throws XmlException {
		ToggleSetting result = new ToggleSetting();

		// The value is taken from the first child node only.
		Node enabledNode = node.getChildNodes().item(0);
		String enabledValue = enabledNode.getNodeValue();

		enabledValue = DomSerializer.identity(enabledValue);
		result.setEnabled(Boolean.parseBoolean(enabledValue));
		
		return result;
	}
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// the first character is decoded before the length is checked
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 103;
				break;
			case 1:
				mask = 55;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 19;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 12;
				break;
			default:
				mask = 16;
				break;
			}
			// For example, index 0 uses mask 103, and 78 ^ 103 = 41 is XOR-ed into that character.
			chars[index] = (char) (chars[index] ^ (78 ^ mask));
			index++;
		} while (index < chars.length);
		decodedLiteral = new String(chars).intern();
	}
}
