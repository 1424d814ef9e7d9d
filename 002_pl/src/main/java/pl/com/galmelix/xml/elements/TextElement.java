/*
 * Wraps a single-valued XML element whose text goes through XmlSerializer.normalize rather than
 * passThrough: parse accepts a node only when its local name equals a decoded table entry, stores
 * the node and sets the first child's normalized value as the prefix. toBytes encodes tagName with
 * two namespace strings through the inherited encodeSegment.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class TextElement extends AbstractSignatureElement {
	public static final String tagName;
	
	public TextElement() {
	}
	
	@Override
	public byte[] toBytes(String ns0, String ns1) {
		return encodeSegment(tagName, ns0, ns1);
	}

	/**
	 * Only the first child node is read, so text split across several child nodes keeps just its
	 * first part; with no child the prefix is empty.
	 */
	public static TextElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[0])) {
			TextElement textElement = new TextElement();
			textElement.setNode(node);
			Node firstChild = node.getChildNodes().item(0);
			if (firstChild != null) {
				textElement.setPrefix(XmlSerializer.normalize(firstChild.getNodeValue()));
			} else {
				textElement.setPrefix("");
			}
			return textElement;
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
		int segmentLength = 20;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 108;
					break;
				}
				chars[index] = (char) (chars[index] ^ (119 ^ mask));
				index++;
			} while (index < chars.length);
			// count advances once per segment, so the table holds the decoded strings in the order
			// their segments appear in the data.
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
			} else {
				break;
			}
		}
		strings = decoded;
		tagName = strings[2];
	}
}
