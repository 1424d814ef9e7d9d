/*
 * Builds a DER value from an already-encoded OCTET STRING and an owner OID. The constructor
 * decodes the input bytes, keeps their contents as a BIT STRING, and collects the class-wide label
 * OID and the owner OID into an attribute SEQUENCE. Encoding then writes SEQUENCE { attributes,
 * encoded } under the universal SEQUENCE tag or under a tag the caller gives.
 */
package pl.com.galmelix.codec;


import pl.com.galmelix.asn1.ASN1Utils;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class EncodedRecord implements org.mozilla.jss.asn1.ASN1Value {
	private static final long serialVersionUID = 2312927005059826384L;
	private org.mozilla.jss.asn1.BIT_STRING encoded;
	private org.mozilla.jss.asn1.SEQUENCE attributes;
	/**
	 * Set once in the static initializer below; each instance turns it into the first OID of its
	 * attribute SEQUENCE.
	 */
	private static final String label;

	static {
		// the label is kept scrambled and unscrambled once when the class loads
		char[] chars = "".toCharArray();
		int i = 0;
		// Each character is XORed with 7 combined with a key picked by its position modulo 7, so
		// the seven keys repeat every seven characters.
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 20;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 118;
				break;
			case 4:
				key = 22;
				break;
			case 5:
				key = 44;
				break;
			default:
				key = 82;
				break;
			}
			chars[i] = (char) (chars[i] ^ (7 ^ key));
			i++;
		} while (i < chars.length);
		label = new String(chars).intern();
	}

	private org.mozilla.jss.asn1.OBJECT_IDENTIFIER labelElement;
	private org.mozilla.jss.asn1.OBJECT_IDENTIFIER owner;

	public org.mozilla.jss.asn1.BIT_STRING getEncoded() {
		return encoded;
	}

	public EncodedRecord(byte[] bytes, org.mozilla.jss.asn1.OBJECT_IDENTIFIER owner)
			throws InvalidBERException {
		// Throws InvalidBERException when the bytes do not decode as an OCTET STRING; only the
		// octets' contents are kept.
		org.mozilla.jss.asn1.OCTET_STRING v = (org.mozilla.jss.asn1.OCTET_STRING) ASN1Utils.decode(
				org.mozilla.jss.asn1.OCTET_STRING.getTemplate(), bytes);
		// Zero unused bits, so every byte of the array counts as bit content.
		encoded = new org.mozilla.jss.asn1.BIT_STRING(v.toByteArray(), 0);
		attributes = new org.mozilla.jss.asn1.SEQUENCE();
		labelElement = new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(label);
		this.owner = owner;
		// Attribute order is fixed: the label OID first, then the owner OID.
		attributes.addElement(labelElement);
		attributes.addElement(this.owner);
	}

	public static final org.mozilla.jss.asn1.Tag TAG =
			org.mozilla.jss.asn1.SEQUENCE.TAG;

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(TAG, out);
	}
	
	@Override
	public void encode(org.mozilla.jss.asn1.Tag impTag, OutputStream out) throws IOException {
		// Built fresh on each call; impTag replaces only the outer SEQUENCE tag, while the
		// attribute SEQUENCE and the BIT STRING keep their own tags.
		org.mozilla.jss.asn1.SEQUENCE envelope = new org.mozilla.jss.asn1.SEQUENCE();

		envelope.addElement(attributes);
		envelope.addElement(encoded);
		
		envelope.encode(impTag, out);
	}

}
