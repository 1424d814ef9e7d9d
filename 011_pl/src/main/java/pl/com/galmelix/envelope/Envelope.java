/*
 * Wraps a Document2, an algorithm identifier and signature bytes as a three-element SEQUENCE in
 * the order document, algorithm, signature BIT STRING. The constructor builds this SEQUENCE once,
 * and both encode methods write it out. EnvelopeDecoder reads the same layout back by position and
 * calls this constructor, so the element order here and in the decoder's template must stay the
 * same. main reads an encoded envelope from a file and prints it. For two attribute identifiers,
 * it re-encodes the attribute's first value, saves it, and decodes it with a type-specific
 * template.
 */
package pl.com.galmelix.envelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.d.signed.SignedEnvelope;
import pl.com.galmelix.asn1.d.signed.SignedEnvelopeDecoder;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.ValueRecordTemplate;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class Envelope implements org.mozilla.jss.asn1.ASN1Value {
	private Document2 document;
	private byte[] payload, signature;
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
	/**
	 * Package-private and built only in the constructor; encode writes exactly what was added
	 * here.
	 */
	SEQUENCE encoder;

	private static final String[] strings;

	static {
		// Five constants, used only by main for file paths, an identifier string and a printed
		// prefix.
		String[] decoded = new String[5];
		int count = unpack(decoded, 0, "", 23, 23);
		unpack(decoded, count, "", 19, 10);
		strings = decoded;
	}

	// Splits a packed constant into length-prefixed chunks and unmasks each of them.
	private static int unpack(String[] target, int offset, String packed, int firstLength, int key) {
		int position = 0;
		int length = firstLength;
		while (true) {
			target[offset++] = unmask(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return offset;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int salt;
			// Same period-7 salt cycle and XOR with key ^ salt as the other classes, but with this
			// class's own salt values.
			switch (index % 7) {
				case 0:
					salt = 1;
					break;
				case 1:
					salt = 79;
					break;
				case 2:
					salt = 76;
					break;
				case 3:
					salt = 79;
					break;
				case 4:
					salt = 60;
					break;
				case 5:
					salt = 91;
					break;
				default:
					salt = 4;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
		return certificate;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getSignature() {
		return signature;
	}

	public Envelope(Document2 document, 
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate, byte[] signature) 
			throws IOException {
		this.document = document;
		this.payload = payload;
		this.certificate = certificate;
		this.signature = signature;
		encoder = new SEQUENCE();
		encoder.addElement(document);
		encoder.addElement(certificate);
		// A pad count of 0 marks every bit of every byte as used, which matches the decoder's
		// rejection of any nonzero pad count.
		encoder.addElement(new org.mozilla.jss.asn1.BIT_STRING(signature, 0));
	}

	public Document2 getDocument() {
		return document;
	}

	private static final Tag tag = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream o) throws IOException {
		// The default path passes the SEQUENCE tag explicitly, so both overloads run through the
		// same encoding code.
		encode(tag, o);
	}

	@Override
	public void encode(Tag t, OutputStream o) throws IOException {
		encoder.encode(t, o);
	}

	/**
	 * One shared instance for callers of getDecoder; main builds its own instead.
	 */
	private static final EnvelopeDecoder decoder = new EnvelopeDecoder();

	public static EnvelopeDecoder getDecoder() {
		return decoder;
	}

	/**
	 * Package-private so that EnvelopeDecoder can match and decode with the same tag this class
	 * encodes with.
	 */
	static Tag getDefaultTag() {
		return tag;
	}
	
	public static void main(String[] args) throws Exception {
		byte[] data = DataReader.readFromFile(strings[3]);
		// The cast holds because EnvelopeDecoder.decode returns an Envelope.
		Envelope e = (Envelope) ASN1Utils.decode(new EnvelopeDecoder(), data);
		System.out.println(strings[4] + e.getCertificate().getOID().toDottedString());
		System.out.println(e.getDocument().toString());
		// Every attribute element is cast to IdentifiedValue, so the attributes must contain only
		// that type or the loop throws ClassCastException.
		for(int i = 0; i < e.getDocument().getAttributes().size(); i++) {
			IdentifiedValue na = (IdentifiedValue) e.getDocument().getAttributes().elementAt(i);
			if (na.getFirst().equals(new OBJECT_IDENTIFIER(ObjectIds.VALUE_RECORD))) {
				// Only the first value of the attribute's value collection is handled.
				org.mozilla.jss.asn1.ASN1Value v = na.getSecond().elementAt(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encoding gives a byte form that is both written to a file and decoded with a
				// template specific to this attribute type.
				v.encode(baos);
				DataWriter.writeData(strings[1], baos.toByteArray());
				ValueRecord vp = (ValueRecord) org.mozilla.jss.asn1.ASN1Util.decode(new ValueRecordTemplate(), baos.toByteArray());
				System.out.println(vp.toString());
			} else if (na.getFirst().equals(new OBJECT_IDENTIFIER(strings[2]))) {
				org.mozilla.jss.asn1.ASN1Value v = na.getSecond().elementAt(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				v.encode(baos);
				DataWriter.writeData(strings[0], baos.toByteArray());
				SignedEnvelope se;
				se = (SignedEnvelope) org.mozilla.jss.asn1.ASN1Util.decode(new SignedEnvelopeDecoder(), baos.toByteArray());
				System.out.println(se.toString());
			}
			// Printed for every attribute, whether or not one of the two branches matched.
			System.out.println(na.getFirst().toDottedString());
		}
	}
}
