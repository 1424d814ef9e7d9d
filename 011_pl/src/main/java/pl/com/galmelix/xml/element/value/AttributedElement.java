/*
 * Wraps a DOM element of an expected local name as a SignatureBase subclass holding its node,
 * index, an optional parsed attribute value and its text as identifier. The static context read
 * through TextElement changes how it parses: while that context is set, the text is skipped, the
 * identifier stays empty and a new three-slot array is passed to XmlNodeBase.setRegistry.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element5.Attributes2;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class AttributedElement extends SignatureBase {
	public static final String attributeName;
	public static final String nodeName;
	
	/**
	 * The name check comes first, so a node with the wrong name throws before any element is
	 * created.
	 */
	public static AttributedElement fromNode(Node inputNode, int index) throws XmlException{
		XmlNodeBase[] context = TextElement.getContext();
    	if (!inputNode.getLocalName().equals(strings[4]))
			throw new XmlException(strings[2]);

		AttributedElement element = new AttributedElement();
		element.setNode(inputNode);
		element.setIndex(index);
		
		NamedNodeMap attributes = inputNode.getAttributes();
		Node childCypherValueElement = null;
		childCypherValueElement = attributes.getNamedItem(strings[0]);
		// Without context, the value is parsed from a second attribute only when the first one is
		// present. The lookup variable is then pointed back at the element, so its first child
		// supplies the text.
		if (context == null) {
			if (childCypherValueElement != null)
				element.setValue(Attributes2.parse(attributes.getNamedItem(strings[1]).getNodeValue()));
			childCypherValueElement = inputNode;
		}
		
		childCypherValueElement = childCypherValueElement.getChildNodes().item(0);
		if (context != null) {
			XmlNodeBase.setRegistry(new XmlNodeBase[3]);
			element.setIdentifier("");
			return element;
		}
		// An element with no children gets an empty identifier rather than null.
		if (childCypherValueElement != null)
			element.setIdentifier(XmlSerializer.passThrough(childCypherValueElement.getNodeValue()));
		else
	    	element.setIdentifier("");

		return element;
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}
	@Override
	public void setIdentifier(String aIdentifier) {
		this.identifier = aIdentifier;
	}
	protected Attributes2 value;
	public Attributes2 getValue() {
		return this.value;
	}
	public void setValue(Attributes2 aIdentifier) {
		this.value = aIdentifier;
	}

    private static final String[] strings;
	private static XmlException rethrow(XmlException e) {
		return e;
	}
	
    static {
    	String s[] = new String[5]; int y = 0;
    	String t = ""; int z = t.length();
    	// the first chunk length is fixed, every further chunk is prefixed by its length
    	int x = 12;
    	int r31by = 31;
    	int i = -1;
    	while (true) {
    		i = i + 1;
    		char c[] = t.substring(i, i + x).toCharArray();
    		int o = 0;
    		do {
    			int mask;
    			switch (o % 7) {
    			case 0: mask = 104; break;
    			case 1: mask = 6; break;
    			case 2: mask = 11; break;
    			case 3: mask = 32; break;
    			case 4: mask = 105; break;
    			case 5: mask = 71; break;
    			default: mask = 108; break;
    			}
    			// Each char is XORed with the block's base and a mask picked by its position
    			// modulo 7; in the second block, position 0 uses 44 ^ 104 = 68.
    			c[o] = (char) (c[o] ^ (r31by ^ mask));
    			o++;
    		} while (o < c.length);
    		s[y++] = new String(c).intern();
    		// The char after each chunk gives the next chunk's length, and the next increment
    		// steps past it. A 12-char first chunk spans indexes 0 to 11, so index 12 holds the
    		// next length.
    		if ((i = i + x) < z) {
    			x = t.charAt(i);
    		} else if (r31by == 31) {
    			// the remaining strings come from a second block with another xor base
    			t = ""; z = t.length();
    			x = 8;
    			i = -1;
    			r31by = 44;
    		} else {
    			break;
    		}
    	}
    	strings = s;
    	attributeName = strings[1];
    	nodeName = strings[3];
    }
}
