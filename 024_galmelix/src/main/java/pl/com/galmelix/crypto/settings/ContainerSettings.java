/*
 * Reads a container element whose one recognised child, named by the second decoded tag, is parsed
 * into a BooleanSetting2 provider. The static block builds both tag names at class load, and the
 * first becomes ELEMENT_NAME. parse walks the children until it finds that tag, and it stops after
 * the first child when Settings.getXmlNodes returns an array.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ContainerSettings
{
	private static final String [] tagNames;

	BooleanSetting2 provider = null;

	public static final String ELEMENT_NAME;
	
	static
	{
		// decode the packed tag names
		String[] nu = new String[2];
		int cs = 0;
		String x = "";
		int length = x.length();
		int partLength = 9;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = x.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do
			{
				chars[i] ^= 119 ^ "\u001d\u0010zwB\u001cr".charAt(i % 7);
				i++;
			}
			while(i < chars.length);
			nu[cs++] = new String(chars).intern();
			pos += partLength;
			if(pos >= length)
				break;
			// The character just after each part gives the length of the next part, so the parts
			// are read one after another until the string ends.
			partLength = x.charAt(pos);
		}
		tagNames = nu;
		ELEMENT_NAME = tagNames[0];
	}

	public BooleanSetting2 getProvider()
	{
		return this.provider;
	}

	public static ContainerSettings parse(Node parent) throws XmlException
	{
		ContainerSettings result = new ContainerSettings();

		NodeList nodes = parent.getChildNodes();
		XmlNodeBase[] xnb = Settings.getXmlNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String localName = nodes.item(i).getLocalName();
			// Nodes without a local name, such as text, are skipped only when Settings.getXmlNodes
			// returned null.
			if(xnb == null && localName == null)
				continue;
			if(localName.equals(tagNames[1]))
			{
				// The first matching child ends the search, so any later matches are never parsed.
				result.provider = BooleanSetting2.parse(nodes.item(i));
				return result;
			}
			// with a node array present only the first child is examined
			if(xnb != null)
				return result;
		}
		return result;
	}
}
