/*
 * Carries an optional EngineSettings algorithm for a request element. Three tag names are built at
 * class load, and the first serves as ELEMENT_NAME. parse fills the algorithm from a child named
 * by the third tag, and encode writes the second tag, then the algorithm's encrypted bytes, then
 * the element name through an XmlWriter keyed with the same encryptKey.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class RequestSettings
{
	private static final String[] tagNames;

	private EngineSettings algorithm = null;

	public static final String ELEMENT_NAME;

	static
	{
		// decode the packed tag names
		String[] xn = new String[3];
		int h = 0;
		String r = "";
		int length = r.length();
		int partLength = 7;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = r.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do
			{
				chars[i] ^= 122 ^ "4b8^-0\b".charAt(i % 7);
				i++;
			}
			while(i < chars.length);
			xn[h++] = new String(chars).intern();
			pos += partLength;
			if(pos >= length)
				break;
			// Each part is followed by one character that holds the length of the next part.
			partLength = r.charAt(pos);
		}
		tagNames = xn;
		ELEMENT_NAME = tagNames[0];
	}

	public EngineSettings getAlgorithm()
	{
		return this.algorithm;
	}
	public void setAlgorithm(EngineSettings newAlgorithm)
	{
		this.algorithm = newAlgorithm;
	}

	public byte[] encode(String encryptKey) throws Exception
	{
		XmlWriter writer = new XmlWriter("", encryptKey);
		writer.writePrefixed(tagNames[1], true);
		// The algorithm must be set before encode is called, because its encrypt output is
		// inserted as raw bytes without escaping.
		writer.writeRawBytes(algorithm.encrypt(encryptKey));
		writer.writeOpenTag(tagNames[0]);
		return writer.getOutput();
	}

	public static RequestSettings parse(Node parent) throws XmlException
	{
		RequestSettings result = new RequestSettings();
		XmlNodeBase[] xnb = Settings.getXmlNodes();

		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String localName = nodes.item(i).getLocalName();
			if(xnb == null && localName == null)
				continue;
			// When every child is scanned, a later matching child replaces the algorithm taken
			// from an earlier one.
			if(localName.equals(tagNames[2]))
				result.setAlgorithm(EngineSettings.fromXml(nodes.item(i)));
			// with a node array present only the first child is examined
			if(xnb != null)
				break;
		}
		return result;
	}
}
