/*
 * Turns a DOM element whose local name equals names[1] into a ValueElement and holds the static
 * mode flag that the parse methods of the other element classes read. With the flag set, parsing
 * returns only the node and index; with it unset, the first child's text is stored.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ValueElement extends XmlElementBase {
	public static final String tagName;

	@Override
	public byte[] buildSignedElement(String keyValue, String pki, String alias) {
		// Signing passes names[2], while parse and tagName use names[1].
		return buildElement(keyValue, names[2], pki, alias);
	}
	public static ValueElement parse(Node node, int index) throws XmlException {
		boolean modFlag = getFlag();

		if(node.getLocalName().equals(names[1])) {
			ValueElement valueElement = new ValueElement();
			valueElement.setNode(node);
			valueElement.setIndex(index);

			Node childNode = node.getChildNodes().item(0);

			// The early return means the element in set mode never gets setValue called on it.
			if(modFlag) {
				return valueElement;
			}
			String value = "";
			if(null != childNode) {
				if(modFlag) {
					value = childNode.getNodeValue();
				} else {
					// A null node value, like a missing child, leaves the value empty rather than
					// null.
					value = null != childNode.getNodeValue() ? DomSerializer.identity(childNode.getNodeValue()) : "";
				}
			}
			valueElement.setValue(value);
			return valueElement;
		}
		throw new XmlException(names[0]);
	}
	/**
	 * A single static switch for every element class; it starts false because the static
	 * initializer clears it.
	 */
	private static boolean flag2;
	public static void setFlag(boolean val) {
		flag2 = val;
	}
	public static boolean getFlag() {
		return flag2;
	}
	public static boolean isFlagUnset() {
		// Negates the shared flag, so it is true in the default unset mode.
		return !getFlag();
	}
	private static final String[] names;
	// Decodes the obfuscated name table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Loading the class resets the mode to unset before any parse can read it.
		setFlag(false);
		char chunkLength = '/';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 33;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 95;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (32 ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		names = decoded;
		// tagName is the same local name that parse accepts.
		tagName = names[1];
	}
}
