/*
 * Keeps a single boolean flag, false until set, together with the element name it is read under,
 * which the static block builds once at class load. parse returns a new instance whose flag comes
 * from the first child node's text.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting3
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
			e[i] ^= 9 ^ "$=~)it\001".charAt(i % 7);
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

	public static BooleanSetting3 parse(Node parent) throws XmlException
	{
		BooleanSetting3 result = new BooleanSetting3();
		// The first child's value goes through DomSerializer.identity, and then parseBoolean turns
		// anything but a case-insensitive "true" into false.
		result.setEnabled(Boolean.parseBoolean(DomSerializer.identity(
			parent.getChildNodes().item(0).getNodeValue())));
		return result;
	}
}
