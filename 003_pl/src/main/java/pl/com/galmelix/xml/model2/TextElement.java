/*
 * Parses a DOM node into a TextElement by checking that its local name equals names[1] and then
 * storing its first child's value as the text. Any other name raises an XmlException carrying
 * names[2], and every exception is rethrown unchanged through wrapError. The static block fills
 * names and tagName during class initialization.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class TextElement extends XmlNodeHolder {
	public static final String tagName;

	/**
	 * Stays empty until parse sets it.
	 */
	private String text = "";

	public String getText() { return text; }
	public void setText(String object) { this.text = object; }

	// Reads the value of the node's first child as the element text
	public static TextElement parse(Node parentNode) throws Exception {
    	TextElement retVal = new TextElement();

    	try {
			if (parentNode.getLocalName().equals(names[1])) {
				// Under DOM, item(0) is null for a node without children, which ends in a
				// NullPointerException; an element child has a null node value, so the text
				// becomes null.
				String nodeValue = parentNode.getChildNodes().item(0).getNodeValue();

				retVal.setText(nodeValue);
			} else throw new XmlException(names[2]);

		} catch (Exception ex) { throw wrapError(ex); }

    	return retVal;
	}

	private static Exception wrapError(Exception ex) {
		return ex;
	}

	private static final String[] names;

	// Decodes the table of encoded element names and messages
	static {
		int c = 0;
		names = new String[3];

		String __input = "";
		int __length = __input.length();
		int __temp = 18;
		int __index = -1;

		// Works on a single block: each char is XORed with 35 combined with a key picked by its
		// position mod 7 (position 9 gives 35 ^ 29). The first chunk is 18 chars long, and the
		// char after each chunk gives the next chunk's length.
		while (true) {
			char [] arr = __input.substring(++__index, __index + __temp).toCharArray();
			int r = 0;

			do {
				char x = arr[r];

				switch (r % 7) {
				case 0:
					x = (char) (x ^ (35 ^ 50));
					break;
				case 1:
					x = (char) (x ^ (35 ^ 82));
					break;
				case 2:
					x = (char) (x ^ (35 ^ 29));
					break;
				case 3:
					x = (char) (x ^ (35 ^ 9));
					break;
				case 4:
					x = (char) (x ^ (35 ^ 127));
					break;
				case 5:
					x = (char) (x ^ (35 ^ 32));
					break;
				default:
					x = (char) (x ^ (35 ^ 48));
					break;
				}
				arr[r++] = x;
			} while (r < arr.length);

			names[c++] = ((new String(arr)).intern());

			if ((__index += __temp) < __length)
				__temp = (int) __input.charAt(__index);
			else
				break;
		}

		tagName = names[0];
	}
}
