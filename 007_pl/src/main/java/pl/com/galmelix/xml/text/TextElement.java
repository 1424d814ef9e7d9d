/*
 * Represents one text-bearing element whose first child's value becomes its key name. parse
 * accepts a node only when its local name equals ELEMENT_NAME, and toBytes passes a second decoded
 * constant, with the prefix and context, to the inherited buildSignature. The constants come from
 * one decode pass in the static block.
 */
package pl.com.galmelix.xml.text;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TextElement extends BaseXmlProcessor {
	public static final String ELEMENT_NAME;
	
	private static final String[] STRINGS;

	static {
		// Three slots, filled by a single decode call starting at index 0. The element name is the
		// first slot.
		String[] strings = new String[3];
		decode("", 6, 9, strings, 0);
		STRINGS = strings;
		ELEMENT_NAME = STRINGS[0];
	}
	
	// Strings are stored as length-prefixed chunks; each chunk is XOR-decoded with the key and a 7-step mask.
	private static int decode(String packed, int firstLength, int key, String[] target, int index) {
		int[] mask = {7, 84, 12, 2, 92, 11, 68};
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

	public TextElement () {
		 super();		
	}
	
	public byte[] toBytes (String null_, String context) {		
		return buildSignature(STRINGS[1], null_, context);
	}	
		
	/**
	 * The node needs at least one child, because item(0) is read without a check and a missing
	 * child ends in NullPointerException. Any other local name is rejected with an XmlException
	 * carrying the third decoded string.
	 */
	public static TextElement parse(Node node) throws XmlException {		
		if(node.getLocalName().equals(STRINGS[0]))
		{
			TextElement processor = new TextElement();
			processor.setNode(node);			
			processor.setKeyName(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return processor;
		}
		else
		{
			throw new XmlException(STRINGS[2]);
		}			
	}
}
