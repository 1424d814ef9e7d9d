/*
 * Represents an XML element's text as a TransformBase value. parseSimple accepts a node whose
 * local name matches a decoded table entry, stores the node and its first child's text, and
 * loadBytes builds output from tagName. The class declares no constructor, so only the implicit
 * no-argument one exists.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SimpleElement2 extends TransformBase {
	public final static String tagName;
	public byte[] loadBytes(String charset, String resRoot){
		return build(tagName, charset, resRoot);
	}
	
	public static SimpleElement2 parseSimple(Node node) throws XmlException {
		if (!node.getLocalName().equals(strings[1]))
			throw new XmlException(strings[2]);
		SimpleElement2 em = new SimpleElement2();
		em.setNode(node);
		
		// An element without children leaves item(0) null and gets the empty string instead.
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
		char segmentLength = 8;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int ci = 0;
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 96;
						break;
				}
				// This table uses key 29, so for ci = 0 the char is XORed with 29 ^ 97 = 124.
				chars[ci] = (char) (chars[ci] ^ (29 ^ mask));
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
		// tagName takes entry 0, unlike the two sibling classes, which take entry 1.
		tagName = strings[0];
	}
}
