package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class EncodedRecord implements org.mozilla.jss.asn1.j {
	private static final long serialVersionUID = 2312927005059826384L;
	private org.mozilla.jss.asn1.k encoded;
	private org.mozilla.jss.asn1.ad attributes;
	private static final String label;

	static {
		// the label is kept scrambled and unscrambled once when the class loads
		char[] chars = "".toCharArray();
		int i = 0;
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

	private org.mozilla.jss.asn1.T labelElement;
	private org.mozilla.jss.asn1.T owner;

	public org.mozilla.jss.asn1.k getEncoded() {
		return encoded;
	}

	public EncodedRecord(byte[] bytes, org.mozilla.jss.asn1.T owner)
			throws InvalidBERException {
		org.mozilla.jss.asn1.V v = (org.mozilla.jss.asn1.V) Asn1Decoder.decode(
				org.mozilla.jss.asn1.V.d(), bytes);
		encoded = new org.mozilla.jss.asn1.k(v.a_4(), 0);
		attributes = new org.mozilla.jss.asn1.ad();
		labelElement = new org.mozilla.jss.asn1.T(label);
		this.owner = owner;
		attributes.a(labelElement);
		attributes.a(this.owner);
	}

	public static final org.mozilla.jss.asn1.ai TAG =
			org.mozilla.jss.asn1.ad.d;

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		a(TAG, out);
	}
	
	@Override
	public void a(org.mozilla.jss.asn1.ai impTag, OutputStream out) throws IOException {
		org.mozilla.jss.asn1.ad envelope = new org.mozilla.jss.asn1.ad();

		envelope.a(attributes);
		envelope.a(encoded);
		
		envelope.a(impTag, out);
	}

}
