/*
 * Wraps one XML element holding a single text value. parse accepts a DOM node only if its local
 * name matches a static table entry, then keeps the node and stores its first child's value, via
 * XmlSerializer.passThrough, as the prefix; toBytes gives tagName and two namespace strings to the
 * inherited encodeSegment.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class KeyElement extends AbstractSignatureElement {
	public static final String tagName;
	
	public KeyElement(String prefix) {
		this.prefix = prefix;
	}

	public KeyElement() {
	}

	public byte[] toBytes(String ns0, String ns1) {
		return encodeSegment(tagName, ns0, ns1);
	}

	/**
	 * A node without children gets an empty prefix rather than null; a wrong local name throws
	 * XmlException with another table entry as its message.
	 */
	public static KeyElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[2])) {
			KeyElement keyElement = new KeyElement();
			keyElement.setNode(node);
			Node firstChild = node.getChildNodes().item(0);
			if (firstChild != null) {
				keyElement.setPrefix(XmlSerializer.passThrough(firstChild.getNodeValue()));
			} else {
				keyElement.setPrefix("");
			}
			return keyElement;
		} else {
			throw new XmlException(strings[1]);
		}
	}

	private static final String[] strings;
	static {
		// decodes the string table: length-prefixed segments, each XOR-masked
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		int segmentLength = 7;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 2;
					break;
				}
				// The mask repeats every seven characters: index 8 takes the case-1 mask since 8 %
				// 7 == 1.
				chars[index] = (char) (chars[index] ^ (101 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
			} else {
				break;
			}
		}
		strings = decoded;
		tagName = strings[0];
	}
}
