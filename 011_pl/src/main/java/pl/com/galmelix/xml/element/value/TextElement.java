/*
 * Wraps a DOM element of an expected local name as a SignatureBase subclass with its first child's
 * text as identifier. It also holds the static context that its own fromNode and those of
 * NameElement, ValueElement and AttributedElement consult. While the context is non-null, each of
 * those fromNode methods returns the element without reading its text. Signing hands
 * signBytesWithPrefix the string that is also published as elementName.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextElement extends SignatureBase {
	public static final String elementName;
	
	@Override
	public byte[] signBytes(String aToken, String aSequence, String aEntry) {
		return signBytesWithPrefix(aToken, strings[1], aSequence, aEntry);
	}
	
    public static TextElement fromNode(Node inputNode, int index) throws XmlException{
		XmlNodeBase[] context = getContext();
    	if (!inputNode.getLocalName().equals(strings[2]))
			throw new XmlException(strings[0]);

		TextElement link = new TextElement();
		link.setNode(inputNode);
		link.setIndex(index);
		Node childCypherValueElement = inputNode.getChildNodes().item(0);
		if (context != null)
			return link;
		
    	link.setIdentifier((childCypherValueElement == null ? "" : (childCypherValueElement.getNodeValue() == null ? "" : XmlSerializer.passThrough(childCypherValueElement.getNodeValue()))));

		return link;
	}

    /**
     * The field is static, so one context is shared by all callers until it is replaced.
     */
    private static XmlNodeBase[] context;
    public static void setContext(XmlNodeBase[] ctx) {
		context = ctx;
	}
    public static XmlNodeBase[] getContext() {
		return context;
	}

    private static final String[] strings;
	
	private static XmlException rethrow(XmlException e) {
		return e;
	}
	
    static {
    	// The context starts out null, so parsing reads the text until a caller sets it.
    	setContext(null);
    	String s[] = new String[3]; int y = 0;
    	String t = ""; int z = t.length();
    	// the first chunk length is fixed, every further chunk is prefixed by its length
    	int x = '/';
    	int i = -1;
    	while (true) {
    		i = i + 1;
    		char c[] = t.substring(i, i + x).toCharArray();
    		int o = 0;
    		do {
    			int mask;
    			switch (o % 7) {
    			case 0: mask = 43; break;
    			case 1: mask = 98; break;
    			case 2: mask = 82; break;
    			case 3: mask = 90; break;
    			case 4: mask = 68; break;
    			case 5: mask = 81; break;
    			default: mask = 30; break;
    			}
    			// The key is 99 XOR a mask that cycles every 7 chars; position 9 uses 99 ^ 82 =
    			// 49.
    			c[o] = (char) (c[o] ^ (99 ^ mask));
    			o++;
    		} while (o < c.length);
    		s[y++] = new String(c).intern();
    		// Each later chunk is preceded by a one-char length, skipped by the next increment.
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
