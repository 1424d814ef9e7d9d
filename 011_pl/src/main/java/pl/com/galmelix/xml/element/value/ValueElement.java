/*
 * Wraps a DOM element of an expected local name as a SignatureBase subclass with its first child's
 * text as identifier, unless the context shared through TextElement is set. In that case only the
 * node and index are kept. The name checked in fromNode is the one published as elementName, while
 * signing passes a different stored string to signBytesWithPrefix.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ValueElement extends SignatureBase {
	public static final String elementName;

	@Override
	public byte[] signBytes(String aToken, String aSequence, String aEntry) {
		return signBytesWithPrefix(aToken, strings[0], aSequence, aEntry);
	}
	
    public static ValueElement fromNode(Node inputNode, int index) throws XmlException{
		XmlNodeBase[] context = TextElement.getContext();
    	if (!inputNode.getLocalName().equals(strings[1]))
			throw new XmlException(strings[2]);

		ValueElement link = new ValueElement();
		link.setNode(inputNode);
		link.setIndex(index);
		Node childCypherValueElement = inputNode.getChildNodes().item(0);
		if (context != null)
			return link;
		
    	// A missing child, or a child with a null value, becomes an empty identifier.
    	link.setIdentifier((childCypherValueElement == null ? "" : (childCypherValueElement.getNodeValue() == null ? "" : XmlSerializer.passThrough(childCypherValueElement.getNodeValue()))));

		return link;
	}
    
    private static final String[] strings;
	
	private static XmlException rethrow(XmlException e) {
		return e;
	}
	
    static {
    	String s[] = new String[3]; int y = 0;
    	String t = ""; int z = t.length();
    	// the first chunk length is fixed, every further chunk is prefixed by its length
    	int x = 4;
    	int i = -1;
    	while (true) {
    		i = i + 1;
    		char c[] = t.substring(i, i + x).toCharArray();
    		int o = 0;
    		do {
    			int mask;
    			switch (o % 7) {
    			case 0: mask = 83; break;
    			case 1: mask = 4; break;
    			case 2: mask = 106; break;
    			case 3: mask = 117; break;
    			case 4: mask = 123; break;
    			case 5: mask = 63; break;
    			default: mask = 91; break;
    			}
    			// The key is 2 XOR a mask that cycles every 7 chars; position 0 uses 2 ^ 83 = 81.
    			c[o] = (char) (c[o] ^ (2 ^ mask));
    			o++;
    		} while (o < c.length);
    		s[y++] = new String(c).intern();
    		// Chunks after the first 4 chars carry a one-char length prefix, which the next
    		// increment skips.
    		if ((i = i + x) < z) {
    			x = t.charAt(i);
    		} else {
    			break;
    		}
    	}
    	strings = s;
    	elementName = strings[1];
    }
}
