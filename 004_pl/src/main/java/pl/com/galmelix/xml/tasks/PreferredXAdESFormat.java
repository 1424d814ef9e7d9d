/*
 * Represents an XML element whose text content becomes its value, with tag names and the error
 * message taken from a string table built once in the static initializer. decode accepts a node
 * only if its local name equals table entry 2, which is also exposed as tagName. It then stores
 * the node and the first child's text, and throws XmlException with entry 1 for any other name.
 * encodeXML hands entry 0, with the caller's qualified name and namespace, to the inherited build
 * method.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class PreferredXAdESFormat extends TransformBase {
	public static final String tagName;
	private static final String[] strings;

	public byte[] encodeXML(String qualifiedName, String nsURI) {
		return this.build(strings[0], qualifiedName, nsURI);
	}

	public static PreferredXAdESFormat decode(Node nodeToDecode)
			throws XmlException {
		// The disabled flag is read once, before the name check, so it governs this whole decode.
		boolean disabled = DataObject.isDisabled();
		if (nodeToDecode.getLocalName().equals(strings[2])) {
			PreferredXAdESFormat returnValue = new PreferredXAdESFormat();
			returnValue.setNode(nodeToDecode);
			// Only the first child is read, so text split across several child nodes keeps just
			// its first part.
			org.w3c.dom.Node textNode = nodeToDecode.getChildNodes().item(0);
			// An empty element or a disabled decoder yields an empty value
			if (!disabled && textNode != null) {
				returnValue.setValue(XmlSerializer.passThrough(textNode
						.getNodeValue()));
			} else {
				returnValue.setValue("");
			}
			return returnValue;
		} else {
			throw new XmlException(strings[1]);
		}
	}

	static {
		// The string table is stored as length-prefixed chunks, each XOR-masked
		String[] returnedString = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		// The first chunk's length is fixed here; each later chunk's length is read from the
		// character just before that chunk.
		char chunkLength = '\u0014';
		// Starting at -1 makes the first chunk begin at 0; on later passes the increment steps
		// past the length character.
		int offset = -1;
		while (true) {
			offset++;
			char[] charArray = packed.substring(offset, offset + chunkLength)
					.toCharArray();
			int keyIndex = 0;
			do {
				int mask;
				// The mask cycles through seven values by character position and is combined with
				// 40 before each character is XORed.
				switch (keyIndex % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 100;
					break;
				}
				charArray[keyIndex] = (char) (charArray[keyIndex] ^ (40 ^ mask));
				keyIndex++;
			} while (keyIndex < charArray.length);
			// Interning makes each table entry the same instance as any equal interned string.
			returnedString[count++] = new String(charArray).intern();
			offset += chunkLength;
			if (offset >= length) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		strings = returnedString;
		// tagName is the same string that decode compares local names against.
		tagName = strings[2];
	}
}
