/*
 * Wraps an XML element's text as a TransformBase value. parseNamed accepts a DOM node whose local
 * name equals tagName, stores the node and its first child's text, and loadBytes hands a table
 * entry, the charset and the resource root to build. Every string comes from the table decoded
 * once in the static block.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class NamedElement extends TransformBase {
	public final static String tagName;
	public NamedElement(String text){ value = text; }
	public NamedElement(){}
	public byte[] loadBytes(String charset, String resRoot){
		return build(strings[2], charset, resRoot);
	}
	
	public static NamedElement parseNamed(Node node) throws XmlException {
		if (!node.getLocalName().equals(tagName))
			throw new XmlException(strings[0]);
		NamedElement em = new NamedElement();
		em.setNode(node);
		
		// Only the first child is read, so text split over several child nodes keeps just its
		// first part; an element with no children gets the empty string.
		Node text = node.getChildNodes().item(0);
		if(text != null)
			em.setValue(DomSerializer.identity(text.getNodeValue()));
		else
			em.setValue("");		
		
		return em;
	}
	
	private final static String[] strings;
	// decodes the string table
	static {
		String[] t = new String[3];
		int ti = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = 38;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int ci = 0;
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 30;
						break;
				}
				// Each char is XORed with 19 ^ mask, and the mask repeats every seven positions;
				// for ci = 8, ci % 7 = 1, so the char is XORed with 19 ^ 119 = 100.
				chars[ci] = (char) (chars[ci] ^ (19 ^ mask));
				ci++;
			} while (ci < chars.length);
			t[ti++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = t;
		tagName = strings[1];
	}
}
