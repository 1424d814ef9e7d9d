/*
 * Holds the text of a single element, read by parse after checking the element's local name
 * against keys[0]. The static block decodes three strings in one pass: the expected tag, the
 * public TAG value and the error message.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class TextValue extends XmlNodeBase {

	public static final String TAG;

	/**
	 * The value is "" until parse or setValue assigns it.
	 */
	private String value = "";
	private static final String[] keys;

	static {
		// Decode the string table
		String[] ss = new String[3];
		int n = 0;
		String str = "";
		int n2 = "".length();
		char c = 18;
		int n4 = -1;
		while (true) {
			++n4;
			// The first chunk length is 18, and each later length comes from the char just after
			// the previous chunk.
			char[] arrc = str.substring(n4, n4 + c).toCharArray();
			int n5 = 0;
			do {
				int n6;
				switch (n5 % 7) {
					case 0:
						n6 = 112;
						break;
					case 1:
						n6 = 108;
						break;
					case 2:
						n6 = 2;
						break;
					case 3:
						n6 = 46;
						break;
					case 4:
						n6 = 18;
						break;
					case 5:
						n6 = 50;
						break;
					default:
						n6 = 36;
						break;
				}
				// The fixed XOR key is 105 XOR a value picked by char position modulo 7.
				arrc[n5] = (char) (arrc[n5] ^ (105 ^ n6));
				++n5;
			} while (n5 < arrc.length);
			ss[n++] = new String(arrc).intern();
			if ((n4 += c) < n2) {
				c = str.charAt(n4);
				continue;
			}
			break;
		}
		keys = ss;
		TAG = TextValue.keys[1];
	}

	public TextValue() {
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String string) {
		this.value = string;
	}

	public static TextValue parse(Node node) throws Exception {
		TextValue textValue = new TextValue();
		if (node.getLocalName().equals(keys[0])) {
			// Only the first child's node value is kept, so text split across several child nodes,
			// for example around a comment, keeps just the leading part.
			textValue.setValue(node.getChildNodes().item(0).getNodeValue());
			return textValue;
		}
		// Raised for any other element name, with keys[2] as the message.
		throw new XmlException(keys[2]);
	}
}
