/*
 * Wraps the text of a single element. parse accepts a node only when its local name matches table
 * entry 2 and then keeps the value of its first child. Any other name raises an XmlException
 * carrying entry 0. TAG exposes entry 1, and all entries are decoded once in the static block.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

public class TextNode {
	public static final String TAG;
	private String text;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public static TextNode parse(Node node) throws Exception	{
		if ( node.getLocalName().equals(STRINGS[2]))	{
			TextNode t = new TextNode();			
			// Only the first child node's value is kept, so text split over several children is
			// cut short.
			t.setText(node.getChildNodes().item(0).getNodeValue() );
			return t;
		} else {
			throw new XmlException(STRINGS[0]);
		}					
	}
	private static final String[] STRINGS;
	static
	{
		// decodes the string table from one length-prefixed block
		String fluffString = "";
		String[] strings = new String[3];
		int i = 0;
		int len = fluffString.length();
		int off = -1, d = 37;
		int key = 72;
		while (true) {
			off++;
			char[] chars = fluffString.substring(off, off + d).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 52;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[i++] = new String(chars).intern();
			// The table has a single block, so the loop ends as soon as the offset reaches the
			// block's length.
			if ((off += d) < len) {
				d = fluffString.charAt(off);
				continue;
			}
			break;
		}
		STRINGS = strings;
		TAG = STRINGS[1];
	}
}//TextNode
