/*
 * Holds one boolean flag, false by default, which is read from XML under the element name built
 * into ELEMENT_NAME when the class loads; parse creates a fresh instance and sets the flag from
 * the text of the given node's first child.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanOptionSetting
{
	private boolean enabled = false;

	public static final String ELEMENT_NAME;

	static
	{
		// decode the element name
		char[] e = "".toCharArray();
		int i = 0;
		do
		{
			e[i] ^= 4 ^ "*RE\003\023\007M".charAt(i % 7);
			i++;
		}
		while(i < e.length);
		ELEMENT_NAME = new String(e).intern();
	}

	public boolean getEnabled()
	{
		return this.enabled;
	}
	public void setEnabled(boolean newEnabled)
	{
		this.enabled = newEnabled;
	}

	public static BooleanOptionSetting parse(Node parent) throws XmlException
	{
		BooleanOptionSetting result = new BooleanOptionSetting();
		// Boolean.parseBoolean gives true only for the text "true" in any letter case, so any
		// other text, or null, leaves the flag false.
		result.setEnabled(Boolean.parseBoolean(DomSerializer.identity(
			parent.getChildNodes().item(0).getNodeValue())));
		return result;
	}
}
