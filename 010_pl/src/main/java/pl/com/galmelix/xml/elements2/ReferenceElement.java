/*
 * Holds one XML element's text as a TransformBase value. parseReference checks the node's local
 * name against a decoded table entry, keeps the node and its first child's text (empty when there
 * is none), and loadBytes builds output from tagName, the charset and the resource root.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ReferenceElement extends TransformBase {
	public final static String tagName;
	public ReferenceElement(String text){ value = text; }
	public ReferenceElement(){}
	public byte[] loadBytes(String charset, String resRoot){
		return build(tagName, charset, resRoot);
	}
	
	public static ReferenceElement parseReference(Node node) throws XmlException {
		if (!node.getLocalName().equals(strings[0]))
			throw new XmlException(strings[2]);
		ReferenceElement em = new ReferenceElement();
		em.setNode(node);
		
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
		// Segments are length-prefixed: after each one, pos lands on a char whose value is the
		// next segment's length, and the loop's pos++ then steps past it.
		char segmentLength = 7;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int ci = 0;
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 101;
						break;
				}
				// For ci = 0 the mask is 96, so the char is XORed with 19 ^ 96 = 115.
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
		// tagName can only be set here, after the table is filled, because it is a blank static
		// final.
		tagName = strings[1];
	}
}
