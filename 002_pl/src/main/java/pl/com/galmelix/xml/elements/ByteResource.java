/*
 * Parses a DOM element into a ByteResource whose prefix is the value of its first child node, and
 * encodes data through the inherited encodeSegment. The static initializer fills strings and
 * ELEMENT_NAME before fromNode or readBytes can run, because class loading finishes it first.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class ByteResource extends AbstractSignatureElement {
	/** String element name. */
	public static final String ELEMENT_NAME;

	/** {@inheritDoc} */
	public byte[] readBytes(final String data, final String encoding) {
		// Delegates to the inherited encodeSegment, with the third decoded constant as its first
		// argument.
		return encodeSegment(strings[2], data, encoding);
	}

	/**
	 * From node.
	 *
	 * @param node
	 *            the node
	 * @return the byte resource
	 * @throws XmlException
	 *             the xml exception
	 */
	public static ByteResource fromNode(final Node node) throws XmlException {
		final int[] flags = ControlFlags.get();
		if (node.getLocalName().equals(ELEMENT_NAME)) {
			ByteResource result = new ByteResource();
			result.setNode(node);
			Node childNode;
			childNode = node.getChildNodes().item(0);
			// The prefix is set to the empty string when ControlFlags.get() returns an array or
			// the element has no first child.
			if (flags == null && childNode != null) {
				result.setPrefix(XmlSerializer.passThrough(childNode.getNodeValue()));
			} else {
				result.setPrefix("");
			}
			return result;
		}
		// Any node whose local name differs from ELEMENT_NAME is rejected, with the second decoded
		// constant as the message.
		throw new XmlException(strings[1]);
	}
	
	/** Zaszyfrowane stale tekstowe. */
	private static final String[] strings;
	
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 77;
					break;
				case 4:
					key = 89;
					break;
				case 5:
					key = 96;
					break;
				default:
					key = 105;
					break;
				}
				// Each char is XORed with 48 combined with a key that cycles through seven values
				// by index.
				chars[index] = (char) (chars[index] ^ (48 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			strings = decoded;
			ELEMENT_NAME = strings[0];
			break;
		}
	}
	
}
