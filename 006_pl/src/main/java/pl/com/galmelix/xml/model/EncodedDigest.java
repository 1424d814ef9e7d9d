/*
 * Wraps one DOM element as an AbstractSerializer. parse accepts a node only if its local name
 * matches a decoded constant, keeps the node and takes its first child's text as the header.
 * encode passes another constant to serializeWith. Every name and message comes from the constants
 * array, which the static block fills once when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncodedDigest extends AbstractSerializer {
	/**
	 * Set to constants[2], the same local name that parse checks.
	 */
	public static final String typeName;
	private static final String[] constants;

	static
	{
		// decodes the string constants of this class
		String[] encodedStrings = new String[3];
		int index = 0;
		char c = '1';
		int i = -1;
		String s = "";
		int l = s.length();
		for (;;)
		{
			i++;
			// Reads the chunk whose length c gives; each of its chars is then XORed with mask and
			// a key chosen by pos modulo 7.
			char chars[] = s.substring(i, i + c).toCharArray();
			int len = chars.length;
			int pos = 0;
			int mask = 62;
			do
			{
				int j = 0;
				switch (pos % 7)
				{
				case 0: // '\0'
					j = 28;
					break;

				case 1: // '\001'
					j = 34;
					break;

				case 2: // '\002'
					j = 100;
					break;

				case 3: // '\003'
					j = 59;
					break;

				case 4: // '\004'
					j = 85;
					break;

				case 5: // '\005'
					j = 109;
					break;

				default:
					j = 25;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ (mask ^ j));
				pos++;
			}
			while (pos < len);
			
			String decoded = (new String(chars)).intern();
			encodedStrings[index++] = decoded;
			i += c;
			if (i < l)
			{
				// The char after a chunk gives the next chunk's length.
				c = s.charAt(i);
				continue;
			}
			break;
		}
		constants = encodedStrings;
		typeName = constants[2];
	}
	
	public EncodedDigest() {
	}
	
	public byte[] encode(String prefix, String suffix) {
		return serializeWith(constants[1], prefix, suffix);
	}
	
	public static EncodedDigest parse(Node node)
			throws XmlException {
		String[] strings = AbstractSerializer.getStrings();
		
		if (node.getLocalName().equals(constants[2])) {
			EncodedDigest encodedDigest = new EncodedDigest();
			encodedDigest.setNode(node);
			
			
			Node text = node.getChildNodes().item(0); 
			// Without a strings table from AbstractSerializer or a first child, the header falls
			// back to an empty string.
			if (strings != null && text != null) {
				encodedDigest.setHeader(DomSerializer.identity(text.getNodeValue()));
			}
			else {
				encodedDigest.setHeader("");
			}
			
			return encodedDigest;
		}
		else {
			throw new XmlException(constants[0]);
		}
	}
	
}
