/*
 * Wraps a single-valued XML element in the same way as its siblings: parse checks the node's local
 * name against a decoded table entry, stores the node and sets the first child's value, via
 * XmlSerializer.passThrough, as the prefix, and toBytes encodes tagName with two namespace strings
 * through the inherited encodeSegment.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class NameElement extends AbstractSignatureElement {
	public static final String tagName;
	
	public NameElement() {
	}
	
	public byte[] toBytes(String ns0, String ns1) {
		return encodeSegment(tagName, ns0, ns1);
	}

	public static NameElement parse(Node node) throws XmlException {
		// Any other local name throws XmlException whose message is table entry 0; an element with
		// no child gets an empty prefix.
		if (node.getLocalName().equals(strings[1])) {
			NameElement nameElement = new NameElement();
			nameElement.setNode(node);
			Node firstChild = node.getChildNodes().item(0);
			if (firstChild != null) {
				nameElement.setPrefix(XmlSerializer.passThrough(firstChild.getNodeValue()));
			} else {
				nameElement.setPrefix("");
			}
			return nameElement;
		} else {
			throw new XmlException(strings[0]);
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
		int segmentLength = 49;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 72;
					break;
				}
				chars[index] = (char) (chars[index] ^ (124 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character right after a segment holds the next segment's length; the pos++ at
			// the loop top then steps past it.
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
