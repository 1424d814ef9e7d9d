/*
 * Represents a DOM element whose local name must equal constants[0]. parse builds an instance,
 * keeps the node and copies the first child's text into the header. encode delegates to
 * serializeWith with constants[1], the same value published as namespace. All constants are
 * decoded once in the static block before either method can run.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncodedValue extends AbstractSerializer {
	public static final String namespace;
	private static final String[] constants;

	static
	{
		// decodes the string constants of this class
		String[] encodedStrings = new String[3];
		int index = 0;
		char c = '\u0014';
		int i = -1;
		String s = "";
		int n = s.length();
		for (;;)
		{
			i++;
			char chars[] = s.substring(i, i + c).toCharArray();
			int len = chars.length;
			int pos = 0;
			int mask = 5;
			// Each char is XORed with mask ^ j, where j cycles through seven fixed keys by
			// position.
			do
			{
				int j = 0;
				switch (pos % 7)
				{
				case 0: // '\0'
					j = 101;
					break;

				case 1: // '\001'
					j = 34;
					break;

				case 2: // '\002'
					j = 28;
					break;

				case 3: // '\003'
					j = 64;
					break;

				case 4: // '\004'
					j = 47;
					break;

				case 5: // '\005'
					j = 78;
					break;

				default:
					j = 38;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ (mask ^ j));
				pos++;
			}
			while (pos < len);
			
			String decoded = (new String(chars)).intern();
			encodedStrings[index++] = decoded;
			i += c;
			// Stops when no length char follows the last chunk.
			if (i < n)
			{
				c = s.charAt(i);
				continue;
			}
			break;
		}
		constants = encodedStrings;
		namespace = constants[1];
	}
	
	public EncodedValue() {
	}
	
	public static EncodedValue parse(Node node)
			throws XmlException {
		String[] strings = AbstractSerializer.getStrings();
		
		if (node.getLocalName().equals(constants[0])) {
			EncodedValue encodedValue = new EncodedValue();
			encodedValue.setNode(node);
			
			Node text = node.getChildNodes().item(0); 
			// The header is taken from the text only when AbstractSerializer supplies its strings
			// table; otherwise it is empty.
			if (strings != null && text != null) {
				encodedValue.setHeader(DomSerializer.identity(text.getNodeValue()));
			}
			else {
				encodedValue.setHeader("");
			}
			
			return encodedValue;
		}
		else {
			throw new XmlException(constants[2]);
		}
	}
	
	public byte[] encode(String prefix, String suffix) {
		return serializeWith(constants[1], prefix, suffix);
	}
}
