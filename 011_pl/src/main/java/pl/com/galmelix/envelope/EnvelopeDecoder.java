/*
 * Decodes the three-element SEQUENCE written by Envelope and rebuilds an Envelope from it. The
 * constructor registers one template per element in order: RecordDecoder for the document, then
 * AlgorithmIdentifier, then BIT_STRING. decode runs this SEQUENCE template and picks the elements
 * by position. Both tagMatch and decode without a tag use Envelope's default tag.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * The order of addElement calls must match the positions 0, 1 and 2 that decode reads.
	 */
	private SEQUENCE.Template registry = new SEQUENCE.Template();

	public EnvelopeDecoder() {
		registry.addElement(new RecordDecoder());
		registry.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
		registry.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag t) {
		return Envelope.getDefaultTag().equals(t);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) 
			throws InvalidBERException, IOException {
		return decode(Envelope.getDefaultTag(), in);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag t, InputStream in) 
			throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) registry.decode(t, in);
		// Relies on RecordDecoder producing a Document2 for the first element.
		Document2 document = (Document2) sequence.elementAt(0);
		org.mozilla.jss.asn1.BIT_STRING content = 
				(org.mozilla.jss.asn1.BIT_STRING) sequence.elementAt(2);
		// A nonzero pad count means the last byte has unused bits, for example 9 bits stored in 2
		// bytes with a pad count of 7. Whole bytes are required, so such input is rejected as
		// InvalidBERException.
		if (content.getPadCount() != 0) throw new InvalidBERException(errorMessage); 
		// getBits is safe to take as the full signature only after the pad-count check above.
		byte[] data = ((org.mozilla.jss.asn1.BIT_STRING) sequence.elementAt(2)).getBits();
		return new Envelope(document, 
				(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) sequence.elementAt(1), data);
	}

	/**
	 * Computed once at class load and reused for every rejected input.
	 */
	private static final String errorMessage = unmask("", 39);

	// Unmasks a string constant.
	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int salt;
			switch (index % 7) {
				case 0:
					salt = 104;
					break;
				case 1:
					salt = 70;
					break;
				case 2:
					salt = 75;
					break;
				case 3:
					salt = 30;
					break;
				case 4:
					salt = 105;
					break;
				case 5:
					salt = 81;
					break;
				default:
					salt = 29;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
