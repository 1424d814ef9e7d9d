/*
 * Models an XML element holding a Signature2, an optional Trailer and an optional Payload, read
 * from or written back to a DOM node. parse compares each child's local name against the static
 * string table and hands the node to that type's parse. serialize writes a prefixed start from the
 * table, then the signature, the trailer and the payload when present, and finishes with the table
 * entry also exposed as NAME. A global AbstractEnvelope switch decides whether the trailer is
 * written and whether children are read at all.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope3 extends XmlNodeBase {

	public static final String NAME;
	private static final String[] strings;
	private Signature2 signature = null;
	private Trailer timestamp = null;
	private Payload payload = null;

	public Signature2 getSignature() {
		return signature;
	}

	public void setSignature(Signature2 signature) {
		this.signature = signature;
	}

	/**
	 * The signature is written without a null check, so it must be set first; the trailer is
	 * written only while the switch reports disabled.
	 */
	public byte[] serialize(String cr, String lf) {
		XmlWriter writer = new XmlWriter(cr, lf);
		boolean b = AbstractEnvelope.isDisabled();
		writer.writePrefixed(strings[2], valid);
		writer.writeRawBytes(signature.build(cr + "", lf));
		if (b) {
			if (timestamp != null) {
				writer.writeRawBytes(timestamp.encode(cr + "", lf));
			}
		}
		if (payload != null) {
			writer.writeRawBytes(payload.encode(cr + "", lf));
		}
		writer.writeOpenTag(strings[4]);
		return writer.getOutput();
	}

	/**
	 * While the switch reports enabled, every child is skipped and only the node is recorded;
	 * otherwise nodes without a local name are ignored, and a repeated element replaces the
	 * earlier one.
	 */
	public static Envelope3 parse(Node node) throws XmlException {
		boolean b = AbstractEnvelope.isEnabled();
		Envelope3 envelope3 = new Envelope3();
		envelope3.setNode(node);
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (b || childNodes.item(i).getLocalName() == null) {
				continue;
			}
			
			if (childNodes.item(i).getLocalName().equals(strings[3])) {
				envelope3.setSignature(Signature2.parse(childNodes.item(i)));
			}
			else if (childNodes.item(i).getLocalName().equals(strings[0])) {
				envelope3.setTimestamp(Trailer.parse(childNodes.item(i)));
			}
			else if (childNodes.item(i).getLocalName().equals(strings[5])) {
				envelope3.setPayload(Payload.parse(childNodes.item(i)));
			}
		}
		// An element with no child nodes is rejected after the loop, whether or not any children
		// were read.
		if (childNodes.getLength() == 0) {
			throw new XmlException(strings[1]);
		}
		return envelope3;
	}

	public Trailer getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Trailer timestamp) {
		this.timestamp = timestamp;
	}

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	
	static {
		// decodes the string table from two packed segments
		String[] strings_ = new String[6];
		// Entries are read in sequence: the first length comes from c, each later entry is
		// preceded by a character giving its length, and every character is XORed with the segment
		// key combined with a mask chosen by position modulo seven.
		int i = 0;
		String string = "";
		int length = string.length();
		char c = '\u0014';
		int n = -1;
		int key = 77;
		boolean lastSegment = false;
		while (true) {
			++n;
			char[] charArray = string.substring(n, n + c).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 109;
					break;
				}
				charArray[index] = (char) (charArray[index] ^ (key ^ mask));
				index++;
			} while (index < charArray.length);
			strings_[i++] = new String(charArray).intern();
			n += c;
			if (n < length) {
				c = string.charAt(n);
				continue;
			}
			// Stops after the second segment; the first one hands over to it with a new key and
			// first length.
			if (lastSegment) {
				break;
			}
			string = "";
			length = string.length();
			c = '\u0016';
			n = -1;
			key = 97;
			lastSegment = true;
		}
		strings = strings_;
		// NAME is table entry 4, the same entry serialize writes last.
		NAME = strings_[4];
	}
}
