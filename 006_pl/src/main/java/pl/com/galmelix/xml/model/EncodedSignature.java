/*
 * Models one DOM element as an AbstractSerializer. parse matches the node's local name against a
 * decoded constant, stores the node and sets the header from its first child's text. encode hands
 * a different constant to serializeWith. The static block decodes the constants once, and the
 * public EncodedSignature field exposes the name that parse matches.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncodedSignature extends AbstractSerializer {

	public static final String EncodedSignature;
	private static final String[] constants;

	static
	{
		// decodes the string constants of this class
		String[] encodedStrings = new String[3];
		int index = 0;
		char c = '\024';
		int i = -1;
		String s = "";
		int l = s.length();
		for (;;)
		{
			i++;
			// Takes c chars as one chunk; c starts as the first chunk's length and is then read
			// from the string itself.
			char chars[] = s.substring(i, i + c).toCharArray();
			int len = chars.length;
			int pos = 0;
			int mask = 79;
			do
			{
				int j = 0;
				switch (pos % 7)
				{
				case 0: // '\0'
					j = 122;
					break;

				case 1: // '\001'
					j = 17;
					break;

				case 2: // '\002'
					j = 96;
					break;

				case 3: // '\003'
					j = 38;
					break;

				case 4: // '\004'
					j = 110;
					break;

				case 5: // '\005'
					j = 81;
					break;

				default:
					j = 38;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ (mask ^ j));
				pos++;
			}
			while (pos < len);
			
			// Interned so each decoded value is the canonical String instance for its contents.
			String decoded = (new String(chars)).intern();
			encodedStrings[index++] = decoded;
			i += c;
			if (i < l)
			{
				c = s.charAt(i);
				continue;
			}
			break;
		}
		constants = encodedStrings;
		EncodedSignature = constants[2];
	}
	
	
	public EncodedSignature() {
	}
	
	public byte[] encode(String prefix, String suffix) {
		return serializeWith(constants[0], prefix, suffix);
	}
	
	public static EncodedSignature parse(Node node)
			throws XmlException {
		String[] strings = AbstractSerializer.getStrings();
		
		if (node.getLocalName().equals(constants[2])) {
			EncodedSignature encodedSignature = new EncodedSignature();
			encodedSignature.setNode(node);
			// NodeList.item returns null when the element has no children, and the next check
			// handles that case.
			Node text = node.getChildNodes().item(0); 
			if (strings != null && text != null) {
				encodedSignature.setHeader(DomSerializer.identity(text.getNodeValue()));
			}
			else {
				encodedSignature.setHeader("");
			}
			return encodedSignature;
		}
		else {
			// A node with any other local name is rejected, with constants[1] as the message.
			throw new XmlException(constants[1]);
		}
	}
}
