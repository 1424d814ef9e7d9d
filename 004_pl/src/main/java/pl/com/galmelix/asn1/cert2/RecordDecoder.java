/*
 * Parses a three-element SEQUENCE into a Record, in the order header, algorithm identifier, BIT
 * STRING. The first element is read by CertificateDecoder and cast to RecordHeader. The decoder
 * rejects a BIT STRING whose last byte has unused bits. Its error text is built once at class load
 * by decodeString.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordDecoder implements ASN1Template {

	private SEQUENCE.Template decoder = new SEQUENCE.Template();

	public RecordDecoder() {
		// The template order must match the element order in Record's constructor, because decode
		// reads the parts by position.
		decoder.addElement(new CertificateDecoder());
		decoder.addElement(AlgorithmIdentifier.getTemplate());
		decoder.addElement(BIT_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Record.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(Record.getDefaultTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) decoder.decode(tag, istream);
		RecordHeader header = (RecordHeader) sequence.elementAt(0);
		BIT_STRING content = (BIT_STRING) sequence.elementAt(2);
		// Nonzero pad bits mean the payload is not a whole number of bytes, so getBits would not
		// hold the exact value.
		if (content.getPadCount() != 0) {
			throw new InvalidBERException(errorMessage);
		}
		byte[] payload = content.getBits();

		return new Record(header, (AlgorithmIdentifier) sequence.elementAt(1), payload);
	}

	private static final String errorMessage;

	static {
		errorMessage = decodeString("", 4);
	}

	/**
	 * Uses the same XOR scheme as Record's decode, with a different 7-step mask cycle and key 4.
	 */
	private static String decodeString(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 98;
				break;
			case 2:
				mask = 21;
				break;
			case 3:
				mask = 90;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 72;
				break;
			default:
				mask = 7;
				break;
			}
			chars[index] ^= key ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
