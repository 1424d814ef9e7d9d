/*
 * Represents an element with a signature message, an optional encryption element and an optional
 * timestamp, and reads it from a DOM node and writes it back as bytes. Element names come from a
 * NAMES table that the static block fills once through decode and mask, using this class's own key
 * and mask constants. parse fills the fields through setters from matching child elements.
 * serialize writes a prefixed element, the signature, each optional part that is set, then
 * NAMES[5].
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope4 extends XmlNodeBase {

	public static final String ELEMENT_NAME;

	private Message signature = null;

	private Encryption encryption = null;

	private Timestamp timestamp = null;

	/**
	 * Indexes 0, 1 and 3 match children in parse, 2 and 5 are written by serialize, and 4 is the
	 * message for an element with no children.
	 */
	private static final String[] NAMES;

	static {
		String[] names = new String[6];
		int count = decode("", '\n', 113, names, 0);
		// Continues at the index the first run returned.
		decode("", '3', 50, names, count);
		NAMES = names;
		ELEMENT_NAME = NAMES[5];
	}

	/**
	 * Unpacks length-prefixed segments of the packed text into the target table,
	 * starting at the given index, and returns the next free index.
	 */
	private static int decode(String packed, int firstLength, int key, String[] target, int count) {
		int position = 0;
		int length = firstLength;
		while (true) {
			// Unpacks length-prefixed segments as in Document2, XORing each char with key ^
			// mask(j) with j restarting per segment.
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * For example j = 12 gives 12 % 7 = 5 and so 72.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 119;
			case 1:
				return 54;
			case 2:
				return 120;
			case 3:
				return 8;
			case 4:
				return 63;
			case 5:
				return 72;
			default:
				return 6;
		}
	}

	public Message getSignature() {
		return signature;
	}

	public void setSignature(Message signature) {
		this.signature = signature;
	}

	public byte[] serialize(String indent, String lineBreak) {
		String[] defaults = Defaults.initDefaults();
		XmlWriter encoder = new XmlWriter(indent, lineBreak);
		encoder.writePrefixed(NAMES[2], this.valid);
		// signature must be set. parse does not require a matching child, so an element parsed
		// without one fails here with a NullPointerException.
		encoder.writeRawBytes(signature.encode(indent + "", lineBreak));
		if (defaults == null) {
			if (encryption != null) {
				encoder.writeRawBytes(encryption.encode(indent + "", lineBreak));
			}
		}
		// The timestamp is written whenever it is set, whatever initDefaults returned.
		if (timestamp != null) {
			encoder.writeRawBytes(timestamp.encode(indent + "", lineBreak));
		}
		encoder.writeOpenTag(NAMES[5]);
		return encoder.getOutput();
	}

	public static Envelope4 parse(Node node) throws XmlException {
		Envelope4 element = new Envelope4();
		String[] defaults = Defaults.initDefaults();
		element.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (defaults != null) {
				break;
			}
			// Children with a null local name, such as text and comment nodes, are skipped.
			if (children.item(i).getLocalName() == null) {
				continue;
			}
			// A later matching child replaces the earlier one.
			if (children.item(i).getLocalName().equals(NAMES[0])) {
				Message signature = Message.parse(children.item(i));
				element.setSignature(signature);
			} else if (children.item(i).getLocalName().equals(NAMES[1])) {
				Encryption encryption = Encryption.parse(children.item(i));
				element.setEncryption(encryption);
			} else if (children.item(i).getLocalName().equals(NAMES[3])) {
				Timestamp timestamp = Timestamp.parse(children.item(i));
				element.setTimestamp(timestamp);
			}
		}
		// Only an element with no child nodes is rejected. Whitespace text counts as a child, so
		// an element holding only whitespace passes with every field null.
		if (children.getLength() == 0) {
			throw new XmlException(NAMES[4]);
		}
		return element;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
