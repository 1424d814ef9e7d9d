/*
 * Models one XML element whose text is kept in the header inherited from AbstractEncryptor. parse
 * checks the node's local name, records the node and copies the first child's value through
 * XmlSerializer.passThrough when RuntimeFlags.mode() is zero. encode passes elementName and both
 * arguments to buildPayload.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class TextElement extends AbstractEncryptor {
	public static final String elementName;
	private static final String[] strings;

	static {
		// The decoding loop fills three slots: strings[2] becomes elementName, strings[1] is the
		// local name parse expects, and strings[0] is its error message.
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = '1';
		int offset = -1;
		// each part of the source is XOR-decoded with a seven-value cycle combined with the key
		while (true) {
			offset++;
			char[] chars = source.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 87;
					break;
				}
				chars[index] = (char) (chars[index] ^ (36 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moves the offset past the decoded part; the char found there gives the next part's
			// length, and reaching the end of the source ends the loop.
			if ((offset += partLength) < sourceLength) {
				partLength = source.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
		elementName = strings[2];
	}

public TextElement() {
}
public byte[] encode(String s, String m){return this.buildPayload(elementName,s,m);}
public static TextElement parse(Node n) throws XmlException {
	int flag = RuntimeFlags.mode();
	// Any other local name raises an XmlException instead of returning null.
	if (n.getLocalName().equals(strings[1])) {
		TextElement e = new TextElement();
		e.setNode(n);
		Node c = n.getChildNodes().item(0);
		// the child text is only taken over when the mode is zero; otherwise the header stays empty
		if (flag == 0 && c != null) {
			e.setHeader(XmlSerializer.passThrough(c.getNodeValue()));
			return e;
		}
		e.setHeader("");
		return e;
	} else {
		throw new XmlException(strings[0]);
	}
}
}
