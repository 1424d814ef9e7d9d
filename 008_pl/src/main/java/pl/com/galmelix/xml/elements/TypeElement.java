package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class TypeElement extends XmlElementBase {
	public static final String tagName;

	@Override
	public byte[] buildSignedElement(String keyValue, String pki, String alias) {
		return buildElement(keyValue, names[2], pki, alias);
	}
	public static TypeElement parse(Node node, int index) throws XmlException {
		boolean modFlag = ValueElement.getFlag();

		if(node.getLocalName().equals(names[0])) {
			TypeElement typeElement = new TypeElement();
			typeElement.setNode(node);
			typeElement.setIndex(index);
			Node childNode = node.getChildNodes().item(0);
			String value = "";
			if(modFlag) {
				return typeElement;
			}
			if(null != childNode) {
				if(modFlag) {
					value = childNode.getNodeValue();
				} else {
					value = null != childNode.getNodeValue() ? DomSerializer.identity(childNode.getNodeValue()) : "";
				}
			}

			typeElement.setValue(value);
			return typeElement;
		}
		throw new XmlException(names[1]);
	}
	private static final String[] names;

	// Decodes the obfuscated name table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 107;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (70 ^ mask));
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
		tagName = names[2];
	}
}
