/*
 * Holds time-stamp request settings: the host, an optional policy, an optional key and an optional
 * authorisation flag. parse fills them from a DOM element and serialize writes them back as XML
 * bytes. toProperties turns them into a TimeStampingProperties object. Element and attribute names
 * come from a string table decoded in the static block, which runs before any method can use them.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TimeStampingSettings
{
	public static final String rootElement;
	private static String policyElement;
	private static String hostElement;
	private static final String[] strings;
	
	static {
		// strings must be filled first, because the element-name fields below are read from it.
		strings = decodeStrings();
		rootElement = strings[0];
		policyElement = strings[2];
		hostElement = strings[1];
	}
	
	public KeySettings getKey() {
		return key;
	}

	public void setKey(KeySettings key) {
		this.key = key;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getTimeStampHost() {
		return timeStampHost;
	}

	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}

	private String timeStampHost;
	private String policy = null;
	private KeySettings key = null;

	public TimeStampingSettings() {
		
	}

	/**
	 * The authorisation attribute is written only when set. A key is serialized separately and
	 * embedded as raw bytes before the host. The host element is always written, and the policy
	 * element only when the policy is not null. Text values go through writeEscaped.
	 */
	public byte[] serialize(final String defaultNs) throws Exception {
		final byte[] result;

		XmlWriter xw = new XmlWriter("", defaultNs);
		{
			xw.writeIndented(strings[3]);
			
			if (authorisation != null)
				xw.writeAttribute(strings[7], authorisation);
			xw.writeBlankLine(true);
			
			if (key != null)
				xw.writeRawBytes(key.serialize(defaultNs));
			xw.writePrefixed(hostElement, false);
			xw.writeEscaped(timeStampHost);
			xw.writeOpenTag(hostElement);
			
			if (policy != null)
			{
				xw.writePrefixed(policyElement, false);
				xw.writeEscaped(policy);
				xw.writeOpenTag(policyElement);
			}
		}
		xw.writeOpenTag(strings[0]);
		
		result = xw.getOutput();
		return result;
	}

	/**
	 * The authorisation attribute is read only when the attribute looked up first exists. Children
	 * without a local name, such as text nodes, are skipped. For a repeated element the last one
	 * wins, and a key element is parsed by KeySettings.
	 */
	public static TimeStampingSettings parse(final Node stampNode) throws XmlException {
		TimeStampingSettings sc = new TimeStampingSettings();

		Node host;
		NamedNodeMap attributes = stampNode.getAttributes();
		host = attributes.getNamedItem(strings[4]);
		if (host != null)
			sc.setAuthorisation(attributes.getNamedItem(strings[7]).getNodeValue());
		{
			NodeList children = stampNode.getChildNodes();
			for (int c = 0; c < children.getLength(); ++c)
			{
				String name = children.item(c).getLocalName();
				if (name != null)
				{
					name = children.item(c).getLocalName();
				}
				else
					continue;
				
				if (name.equals(policyElement))
					sc.setPolicy(BaseXmlProcessor.nodeValueOrEmpty(children.item(c).getChildNodes().item(0)));
				else
				if (children.item(c).getLocalName().equals(hostElement))
					sc.setTimeStampHost(BaseXmlProcessor.nodeValueOrEmpty(children.item(c).getChildNodes().item(0)));
				else
				if (children.item(c).getLocalName().equals(strings[5]))
					sc.setKey(KeySettings.parse(children.item(c)));
			}
		}
		return sc;
	}

	/**
	 * Policy and host are copied as they are, even when null.
	 */
	public TimeStampingProperties toProperties() {
		TimeStampingProperties tsp = new TimeStampingProperties();

		tsp.setPolicy(policy);
		tsp.setTimeStampHost(timeStampHost);
		{
			// authorisation is uppercased before comparing, so the match ignores case. For
			// example, null gives true, a value equal to strings[6] in any case gives false, and
			// any other value gives true.
			if (authorisation != null)
				if (authorisation.toUpperCase().equals(strings[6]))
					tsp.setAuthorisation(false);
				else
					tsp.setAuthorisation(true);
			else
				tsp.setAuthorisation(true);
		}
		return tsp;
	}
	
	public void setAuthorisation(String nodeValue) {
		authorisation = nodeValue;		
	}

	private String authorisation;
	
	/**
	 * True when no authorisation is set, or when its uppercased form differs from strings[8].
	 */
	public boolean isAuthorisationNeeded() {
		return authorisation == null || !(authorisation.toUpperCase().equals(strings[8]));
	}

	private static String[] decodeStrings() {
		String[] table = new String[9];
		int count = decodeInto(table, 0, "", '\f', 22);
		decodeInto(table, count, "", '\r', 43);
		return table;
	}

	// Splits length-prefixed packed text into segments and unmasks each one with a rotating XOR key.
	private static int decodeInto(String[] table, int count, String packed, int segment, int key) {
		int length = packed.length();
		int pos = 0;
		for (;;)
		{
			char[] chars = packed.substring(pos, pos + segment).toCharArray();
			int k = 0;
			do
			{
				int m = k % 7;
				chars[k] ^= key ^ (m == 0 ? 97 : m == 1 ? 126 : m == 2 ? 108 : m == 3 ? 107 : m == 4 ? 74 : m == 5 ? 89 : 96);
				k++;
			}
			while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += segment;
			if (pos >= length)
				return count;
			segment = packed.charAt(pos);
			pos++;
		}
	}

}
