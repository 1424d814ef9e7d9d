/*
 * Parses like ElementContent but over its own decoded table: parse attaches the first child
 * matching strings[3] as an ElementUri key info or strings[0] as an AttachmentElement signature,
 * and digest passes strings[4] to buildSignedData. The static block runs first, and every member
 * reads its entries.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class KeyInfoParser extends AbstractRequest {
	public final static String name;
	private static final String[] strings;

	// Decodes the class's string table from two encoded blocks.
	static {
		String[] decoded = new String[5];
		int index = 0;
		String data = "";
		int length = data.length();
		int bytes = 12;
		int offset = -1;
		int key = 55;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + bytes).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 102; break;
					case 1: mask = 79; break;
					case 2: mask = 12; break;
					case 3: mask = 11; break;
					case 4: mask = 65; break;
					case 5: mask = 58; break;
					default: mask = 70;
				}
				// The operand is key ^ mask, with the mask cycling every 7 positions; under key
				// 55, position 0 uses 55 ^ 102 = 81.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[index++] = new String(chars).intern();
			offset += bytes;
			if (offset < length) {
				// The next segment's length is taken from the char after the current segment,
				// which offset++ then skips.
				bytes = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second and last block starts with length 3 and key 33, and using it up ends the
			// loop.
			data = "";
			length = data.length();
			bytes = 3;
			offset = -1;
			key = 33;
			secondPart = true;
		}
		strings = decoded;
		name = strings[1];
	}

	public byte[] digest(String string, String string2) {
		return buildSignedData(strings[4], string, string2);
	}

	public static KeyInfoParser parse(Node node) throws XmlException {
		int flag = AbstractRequest.getFlag();
		KeyInfoParser keyInfoParser = new KeyInfoParser();
		keyInfoParser.setNode(node);
		NodeList nodeList = node.getChildNodes();
		int i = 0;
		// Stops at the first recognised child element.
		while (i < nodeList.getLength()) {
			// A flag of 0 ends the scan immediately, leaving key info and signature unset.
			if (flag == 0) {
				break;
			}
			String localName = nodeList.item(i).getLocalName();
			// Skips children with a null local name, such as text nodes.
			if (localName != null) {
				localName = nodeList.item(i).getLocalName();
				if (localName.equals(strings[3])) {
					ElementUri elementUri = ElementUri.fromNode(nodeList.item(i));
					keyInfoParser.setKeyInfo(elementUri);
					break;
				}
				if (nodeList.item(i).getLocalName().equals(strings[0])) {
					AttachmentElement attachmentElement = AttachmentElement.fromNode(nodeList.item(i));
					keyInfoParser.setSignature(attachmentElement);
					break;
				}
			}
			i++;
		}
		try {
			// Throws only for a node with no children; unmatched children still return the parser.
			if (nodeList.getLength() == 0) {
				throw new XmlException(strings[2]);
			}
			return keyInfoParser;
		} catch (XmlException xmlException) {
			throw rethrow(xmlException);
		}
	}

	/**
	 * Returns its argument, so the catch rethrows the original exception.
	 */
	private static XmlException rethrow(XmlException ex0) {
		return ex0;
	}
}
