/*
 * Holds a boolean flag, false by default, that can be read from XML. fromXml reads only the first
 * child's node value, passes it through DomSerializer.identity and parses it with
 * Boolean.parseBoolean, so any text other than a case-insensitive "true" gives false. The static
 * block fills valueTag when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSetting {
	public static final String valueTag;
	private boolean enabled;
	public FlagSetting() {
		this.enabled = false;
	}
	public boolean getEnabled() {
		return this.enabled;
	}
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	public static FlagSetting fromXml(final Node node) throws XmlException {
		final FlagSetting flagSetting = new FlagSetting();
		final NodeList childNodes = node.getChildNodes();
		// A node with no children makes item(0) return null, and the chained call throws.
		flagSetting.setEnabled(Boolean.parseBoolean(DomSerializer.identity(childNodes.item(0).getNodeValue())));
		return flagSetting;
	}
	static {
		// Decodes the obfuscated constant with key 92
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int n3;
			switch (index % 7) {
				case 0:
					n3 = 120;
					break;
				case 1:
					n3 = 79;
					break;
				case 2:
					n3 = 125;
					break;
				case 3:
					n3 = 102;
					break;
				case 4:
					n3 = 98;
					break;
				case 5:
					n3 = 107;
					break;
				default:
					n3 = 67;
					break;
			}
			// The key 92 is XORed with one of seven masks picked by index % 7, and the result is
			// applied to each char in place.
			chars[index] = (char) (chars[index] ^ (92 ^ n3));
			index++;
		} while (index < chars.length);
		valueTag = new String(chars).intern();
	}
}
