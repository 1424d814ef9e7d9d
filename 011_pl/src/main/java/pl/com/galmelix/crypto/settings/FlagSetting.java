/*
 * Holds one boolean setting, false by default, and builds it from a DOM node: fromNode reads the
 * value of the node's first child, passes it through DomSerializer.identity and parses it with
 * Boolean.parseBoolean. Only "true", in any letter case, turns the flag on. A static initializer
 * fills decodedLiteral once by XOR-ing each character of a literal with a per-position mask.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSetting {
	public static final String decodedLiteral;
	private boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	public static FlagSetting fromNode(Node node) throws XmlException {
		Node enabledNode;
		String enabledValue;
		FlagSetting result;
		result = new FlagSetting();

		// Only the first child is read, so the value must be the node's first child.
		enabledNode = node.getChildNodes().item(0);

		enabledValue = enabledNode.getNodeValue();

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
				mask = 24;
				break;
			case 1:
				mask = 24;
				break;
			case 2:
				mask = 77;
				break;
			case 3:
				mask = 73;
				break;
			case 4:
				mask = 76;
				break;
			case 5:
				mask = 64;
				break;
			default:
				mask = 85;
				break;
			}
			// The mask repeats every seven positions and is combined with the fixed key 61; for
			// example index 9 gives 9 % 7 = 2, mask 77, and 61 ^ 77 = 112 is XOR-ed into that
			// character.
			chars[index] = (char) (chars[index] ^ (61 ^ mask));
			index++;
		} while (index < chars.length);
		decodedLiteral = new String(chars).intern();
	}

}
