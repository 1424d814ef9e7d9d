/*
 * Represents a key value element as plain text. fromNode checks the node's local name against
 * labels[1] and stores the node. It copies the first child's value through DomSerializer.identity
 * into the inherited header, or sets it empty when there is no child. decrypt hands output to
 * AbstractSerializer.serializeWith, passing labels[0]. NAME exposes the matched name, and the
 * static initializer fills labels once.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class KeyValue extends AbstractSerializer {

	private static final int[] MASK = {106, 65, 86, 76, 77, 100, 43};

	private static final String[] labels = new String[3];
	public static final String NAME;

	static {
		decode("", 15, 99, labels, 0);
		// NAME reads labels[1] only after decode has filled it.
		NAME = labels[1];
	}
	
	public byte[] decrypt(String encoding, String charsetName) {
		return serializeWith(labels[0], encoding, charsetName);
	}

	
	public KeyValue() {
	}
	
	public KeyValue(String content) {
		this.header = content;
	}
	
	public static KeyValue fromNode(Node node) throws XmlException {
		// Any other local name throws XmlException with labels[2] as its message.
		if (node.getLocalName().equals(labels[1])) {
			KeyValue keyValue = new KeyValue();
			keyValue.setNode(node);
			Node keyValueNode = node.getChildNodes().item(0);
			if (keyValueNode != null) {
				keyValue
						.setHeader(DomSerializer.identity(keyValueNode.getNodeValue()));
			} else {
				keyValue.setHeader("");
			}
			return keyValue;
		} else
			throw new XmlException(labels[2]);
	}

	/**
	 * Unmasks the length-prefixed chunks of a packed string into target,
	 * starting at offset; returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int offset) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// The key here is 99, so at i = 0 each character is XORed with 99 ^ 106 = 9.
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
				i++;
			} while (i < chars.length);
			target[offset++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return offset;
			length = packed.charAt(pos);
			pos++;
		}
	}

}
