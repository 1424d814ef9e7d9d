/*
 * Represents one named element whose text content becomes its key name. parse checks the node's
 * local name against a decoded constant, then reads its first child's value through
 * XmlSerializer.passThrough. toBytes hands a second decoded constant, with the prefix and context,
 * to the inherited buildSignature.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class KeyElement extends BaseXmlProcessor {
	public static final String ELEMENT_NAME;
	
	private static final String[] STRINGS;

	static {
		// Three slots, filled by a single decode call starting at index 0.
		String[] strings = new String[3];
		decode("", 12, 119, strings, 0);
		STRINGS = strings;
		ELEMENT_NAME = STRINGS[1];
	}
	
	// Strings are stored as length-prefixed chunks; each chunk is XOR-decoded with the key and a 7-step mask.
	private static int decode(String packed, int firstLength, int key, String[] target, int index) {
		int[] mask = {80, 52, 87, 64, 86, 100, 47};
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	public KeyElement () {
		 super();		
	}
	
	public byte[] toBytes (String null_, String context) {		
		return buildSignature(STRINGS[0], null_, context);
	}	
		
	/**
	 * Requires the node to have a child: with none, item(0) returns null and getNodeValue throws
	 * NullPointerException. A node with any other local name is rejected with an XmlException
	 * carrying the third decoded string.
	 */
	public static KeyElement parse(Node node) throws XmlException {
		if(node.getLocalName().equals(STRINGS[1]))
		{
			KeyElement element = new KeyElement();
			element.setNode(node);			
			element.setKeyName(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return element;
		}
		else
		{
			throw new XmlException(STRINGS[2]);
		}			
	}
}
