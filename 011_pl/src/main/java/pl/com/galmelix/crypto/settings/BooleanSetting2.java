/*
 * Holds one on/off flag read from XML: parse takes the value of the node's first child, runs it
 * through XmlSerializer.passThrough, and sets the flag with Boolean.parseBoolean. The static name
 * constant is built once at class load by XOR-ing each character with a position-dependent key.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting2 {
	public static final String name;
	/**
	 * Stays false until setEnabled or parse changes it.
	 */
	private boolean enabled = false;

	static {
		char[] cc = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
			case 0:
				mask = 90;
				break;
			case 1:
				mask = 111;
				break;
			case 2:
				mask = 91;
				break;
			case 3:
				mask = 101;
				break;
			case 4:
				mask = 70;
				break;
			case 5:
				mask = 42;
				break;
			default:
				mask = 46;
				break;
			}
			// The key repeats every seven characters, and each entry is first combined with 114.
			cc[i] ^= (114 ^ mask);
			i++;
		} while(i < cc.length);
		name = new String(cc).intern();
	}


	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static BooleanSetting2 parse(Node node) throws XmlException {
		BooleanSetting2 setting = new BooleanSetting2();
		// Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true
		// while "yes" or null give false.
		setting.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
		return setting;
	}
}
