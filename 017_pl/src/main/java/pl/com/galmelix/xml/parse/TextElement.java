/*
 * Holds the text content of one named element: parse checks the element name, binds the node and
 * stores the first child's value through XmlUtil.passThrough, and encode writes it back through
 * the inherited serialize under elementName.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;
import pl.com.galmelix.xml.element2.SignerBase;

public class TextElement extends AbstractValue {

	public static final String elementName = decode("");
	
	private static final String errorMessage = decode("");
	
	// Constant strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public byte[] encode(String prefix, String encoding) {
		return serialize(elementName, prefix, encoding);
	}

	public TextElement() {}
	
	public TextElement(String text) {
		this.text = text;
	}
	
	public static TextElement parse(Node node) throws Exception {
		
		boolean dirty_copy = SignerBase.dirty;
		
		// getLocalName is used without a null check, so the node must have a local name; any other
		// name raises errorMessage.
		if (node.getLocalName().equals(elementName)) {
			TextElement element;
			element = new TextElement();
			
			element.setNode(node);

			// Only the first child node is read, so for x<!--c-->y only x is kept; an element with
			// no children gets empty text.
			Node start = node.getChildNodes().item(0);
			
			if (!dirty_copy) {
				if (start == null) {
					element.setText("");
				
					return element;
				}
				
				element.setText(XmlUtil.passThrough(start.getNodeValue()));
			}
			
			// With SignerBase.dirty set, the node is still bound but the text is always empty.
			if (!dirty_copy) 
				return element;
			else {
				element.setText("");
				
				return element;
			}
			
		} else
			throw new Exception(errorMessage);
	}

}
