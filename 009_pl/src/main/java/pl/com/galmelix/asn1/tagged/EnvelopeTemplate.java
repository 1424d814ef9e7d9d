/*
 * Decodes the three-element envelope SEQUENCE back into an Envelope. It reads the elements by
 * position: content, algorithm identifier and signature bits. In a non-zero mode it rejects a
 * signature whose bit string has unused pad bits.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class EnvelopeTemplate implements ASN1Template {

	/**
	 * Element templates are added in the order Envelope encodes them, because decode reads results
	 * by index.
	 */
	private SEQUENCE.Template encoder; 

	public EnvelopeTemplate() {
		encoder = new SEQUENCE.Template();
		encoder.addElement(new SignerTemplate());
		encoder.addElement(AlgorithmIdentifier.getTemplate());
		encoder.addElement(BIT_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope.getEnvelopeTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream)
		throws InvalidBERException, IOException {

		// delegate to decode call with tag
		return decode(Envelope.getEnvelopeTag(), istream);
	}

	/**
	 * Message for the exception thrown when a signature bit string has pad bits.
	 */
	private static final String errorMessage;
	static {
		int[] mask = {9, 126, 44, 26, 115, 127, 71};
		char[] a = "".toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] ^= 110 ^ mask[i % 7];
		}
		errorMessage = new String(a).intern();
	}
	
	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
		throws InvalidBERException, IOException {
		int mode = TaggedValue.modeCode();

		// Element 0 is cast to EnvelopeContent, so the first template must produce that type or a
		// ClassCastException follows.
		SEQUENCE colectionType = (SEQUENCE) encoder.decode(tag, istream);

		EnvelopeContent content = 
			(EnvelopeContent) colectionType.elementAt(0);
		
		BIT_STRING sig = (BIT_STRING) colectionType.elementAt(2);

		byte[] signature;
		// A non-zero pad count means the last byte is only partly used. In a non-zero mode that is
		// rejected; in mode 0 the raw bytes are kept and the pad count is dropped.
		if (mode != 0 && sig.getPadCount() != 0) {		
			throw new InvalidBERException(errorMessage);
		}else {
			signature = sig.getBits();
		}
		
		return new Envelope(
			content,
			(AlgorithmIdentifier) colectionType.elementAt(1),
			signature);
	}
}
