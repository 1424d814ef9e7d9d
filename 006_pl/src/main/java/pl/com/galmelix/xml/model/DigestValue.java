/*
 * Represents a digest value element as plain text. fromNode checks the DOM node's local name,
 * keeps the node, and copies the first child's value through DomSerializer.identity into the
 * inherited header. decrypt delegates output to serializeWith from AbstractSerializer, passing
 * labels[2]. NAME exposes the same label that fromNode matches. All names come from the labels
 * table that the static initializer fills once.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class DigestValue extends AbstractSerializer {

	private static final int[] MASK = {82, 114, 116, 110, 46, 112, 102};

	private static final String[] labels = new String[3];
	public static final String NAME;

	static {
		decode("", 42, 39, labels, 0);
		// NAME is assigned after decode so that it reads the filled slot.
		NAME = labels[1];
	}

	public byte[] decrypt(String encoding, String charsetName) {
		return serializeWith(labels[2], encoding, charsetName);
	}

	public DigestValue() {		
	}
	
	public DigestValue(String content) {
		this.header = content;
	}
	
	public static DigestValue fromNode(Node node) throws XmlException {
		// A mismatched name throws XmlException with labels[0] as its message. A childless element
		// gets an empty header, not null.
		if (node.getLocalName().equals(labels[1])) {
			DigestValue digestValue = new DigestValue();
			digestValue.setNode(node);
			Node digestValueNode = node.getChildNodes().item(0);
			if (digestValueNode != null) {
				digestValue
						.setHeader(DomSerializer
								.identity(digestValueNode.getNodeValue()));
			} else {
				digestValue.setHeader("");
			}
			return digestValue;
		} else
			throw new XmlException(labels[0]);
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
				// The key here is 39, mixed with MASK[i % 7]. For example, at i = 0 the mask is 39
				// ^ 82 = 117.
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
