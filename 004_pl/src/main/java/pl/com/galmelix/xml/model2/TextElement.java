/*
 * Turns a DOM node into a TextElement carrying one text value. It checks against names that a
 * static block decodes once, at class load. With ParserState flags, only an element named names[0]
 * is accepted, and the value of its first child becomes the text. Otherwise parse fails with
 * names[1]. label exposes names[2].
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class TextElement extends NodeHolder {

	public final static String label;
	private static final String[] names;
	
	private String text = "";
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public static TextElement parse(Node node) throws Exception {
		TextElement result = new TextElement();
		int[] flags = ParserState.getFlags();
		// without flags the element's local name itself becomes the text
		String value = node.getLocalName();
		if (flags != null) {
		// The roles of the entries differ from CaptionElement's: here names[0] is the expected
		// name and names[1] the error message.
		if (value.equals(names[0]))
			value = node.getChildNodes().item(0).getNodeValue();
		else throw new XmlException(names[1]);
		}
		result.setText(value);
		return result;
	}
	
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0015';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			// segments of at most one char are decoded before the bounds check
			boolean checkBounds = chars.length > 1;
			int pos = 0;
			while (!checkBounds || pos < chars.length) {
				int key;
				switch (pos % 7) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 21;
					break;
				case 5:
					key = 83;
					break;
				default:
					key = 60;
					break;
				}
				// The mask is 44 XOR a key that repeats every seven positions; at pos 0 this is 44
				// ^ 120 = 84.
				chars[pos] = (char) (chars[pos] ^ (44 ^ key));
				pos++;
				checkBounds = true;
			}
			decoded[count++] = new String(chars).intern();
			// The char after each segment gives the next segment's length; reaching the end of
			// packed stops decoding.
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		names = decoded;
		label = names[2];
	}
}
