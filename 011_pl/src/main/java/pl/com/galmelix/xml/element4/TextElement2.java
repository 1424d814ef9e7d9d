/*
 * Wraps a DOM element whose first text child is read as an identifier: parse checks the node's
 * local name, wraps the node and copies that text, while encode passes the class tag and the two
 * caller keys to the inherited signBytes. The tag and the error message come from a string table
 * that the static initializer builds once, so parse and encode rely on it having run.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextElement2 extends SignatureBase {

	public static final String TAG;

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] buffer = new String[3];
		int buffer_index = 0;
		String packed_string = "";
		int packed_string_length = packed_string.length();
		char chunk_length = '&';
		int position = -1;
		while (true) {
			position++;
			// Each pass copies the next chunk of chunk_length chars; the increment above has
			// already stepped position past the char that gave this length.
			char[] chars = packed_string.substring(position, position + chunk_length).toCharArray();
			int index = 0;
			do {
				int key;
				// The XOR key cycles through seven values by the char's position inside the chunk,
				// and each value is further XORed with 47.
				switch (index % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 44;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 120;
					break;
				default:
					key = 125;
					break;
				}
				chars[index] = (char) (chars[index] ^ (47 ^ key));
				index++;
			} while (index < chars.length);
			buffer[buffer_index++] = new String(chars).intern();
			// The char right after a chunk gives the next chunk's length, and the loop ends once
			// no chars are left.
			if ((position += chunk_length) < packed_string_length) {
				chunk_length = packed_string.charAt(position);
				continue;
			}
			break;
		}
		strings = buffer;
		TAG = strings[2];
	}

	public byte[] encode(final String key, final String privateKey) {
		return signBytes(TAG, key, privateKey);
	}

	public TextElement2(String identifier) {
		this.identifier = identifier;
	}

	public TextElement2() {
	}

	public static TextElement2 parse(final Node node) throws XmlException {
		// The identifier is read only when StateGuard.flags() is non-null and the node has a first
		// child; otherwise it is set to an empty string, not left unset.
		int[] flags = StateGuard.flags();
		if (node.getLocalName().equals(strings[1])) {
			final TextElement2 element = new TextElement2();
			element.setNode(node);
			Node child = node.getChildNodes().item(0);
			if (flags != null && child != null) {
				element.setIdentifier(XmlSerializer.passThrough(child.getNodeValue()));
			} else {
				element.setIdentifier("");
			}
			return element;
		} else {
			throw new XmlException(strings[0]);
		}
	}
}
