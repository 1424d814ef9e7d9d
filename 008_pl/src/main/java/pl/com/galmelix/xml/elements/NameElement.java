/*
 * Turns a DOM element whose local name equals names[0] into a NameElement that holds the node, its
 * index and, in unset mode, its text. The mode comes from the shared flag in ValueElement.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class NameElement extends XmlElementBase {
	public static final String tagName;

	@Override
	public byte[] buildSignedElement(String keyValue, String pki, String alias) {
		// Signing hands names[1], the same string published as tagName, to the base buildElement.
		return buildElement(keyValue, names[1], pki, alias);
	}
	public static NameElement parse(Node node, int index) throws XmlException {
		boolean modFlag = ValueElement.getFlag();
		if(node.getLocalName().equals(names[0])) {
			NameElement nameElement = new NameElement();
			nameElement.setNode(node);
			nameElement.setIndex(index);
			Node childNode = node.getChildNodes().item(0);
			String value = "";

			// In set mode the element is returned with its node and index but without any call to
			// setValue.
			if(modFlag) {
				return nameElement;
			}
			if(null != childNode) {
				if(modFlag) {
					value = childNode.getNodeValue();
				} else {
					// A missing child and a child with a null node value both leave the value as
					// the empty string.
					value = null != childNode.getNodeValue() ? DomSerializer.identity(childNode.getNodeValue()) : "";
				}
			}

			nameElement.setValue(value);
			return nameElement;
		}
		// Any other local name is rejected.
		throw new XmlException(names[2]);
	}
	private static final String[] names;
	// Decodes the obfuscated name table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The table has a single part, so decoding stops once the position passes the end of the
		// data.
		char chunkLength = '\n';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 68;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 52;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (65 ^ mask));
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
		tagName = names[1];
	}
}
