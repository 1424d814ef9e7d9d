/*
 * Turns a DOM node into a NameElement holding one text value. The static block unpacks a
 * three-entry string table that supplies the public tagName, the expected local name and the error
 * message used by parse.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class NameElement extends XmlElement {
	public static final String tagName;
	private String text = "";
	private static final String[] strings;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 18;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 120;
					break;
				case 4:
					key = 8;
					break;
				case 5:
					key = 87;
					break;
				default:
					key = 39;
					break;
				}
				// Characters are XORed with 69 ^ key, where key cycles over seven values by index
				// % 7. Chunks after the first take their length from a prefix character.
				chars[index] = (char) (chars[index] ^ (69 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				// each following chunk is prefixed by its length
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
		tagName = strings[0];
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public static NameElement parse(Node n) throws Exception {
		XmlElement[] elements = Attribute.getElements();
		NameElement result = new NameElement();
		String text = n.getLocalName();
		// When getElements() returns null, the node's own local name becomes the text. Otherwise
		// the name must match the table entry, and the text becomes the value of the first child
		// node; for a text child, that value is its character data.
		if (elements != null) {
			if (!text.equals(strings[1])) {
				throw new XmlException(strings[2]);
			}
			text = n.getChildNodes().item(0).getNodeValue();
		}
		result.setText(text);
		return result;
	}
}
