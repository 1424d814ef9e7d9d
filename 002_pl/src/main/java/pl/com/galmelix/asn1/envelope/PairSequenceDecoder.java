package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link PairSequence}: a validity period of two required times, not before and not after.
 * Written from the class it decodes (no part holds it).
 */
public class PairSequenceDecoder implements ASN1Template {

	/**
	 * Elements are read in the order they are added here, and both are required, so a missing time
	 * fails the whole sequence.
	 */
	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public PairSequenceDecoder() {
		decoder.addElement(GeneralizedTime.getTemplate());
		decoder.addElement(GeneralizedTime.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return PairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		// An untagged read expects the sequence under PairSequence.tag.
		return decode(PairSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Index 0 is not before and index 1 is not after; these indexes follow the constructor's
		// order.
		return new PairSequence((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}
}
