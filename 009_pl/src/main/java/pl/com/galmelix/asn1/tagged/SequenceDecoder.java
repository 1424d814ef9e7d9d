package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of {@link Sequence} (in no part; written as 004's {@code cert2.Name2}, the template of its twin
 * {@code TypePair}).
 */
public class SequenceDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * Two GeneralizedTime elements in this order. decode reads them back at positions 0 and 1, so
	 * both places change together.
	 */
	public SequenceDecoder() {
		template.addElement(GeneralizedTime.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Sequence.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// Without a tag, Sequence.TAG is used; the two-argument form lets a caller decode the same
		// content under another tag.
		return decode(Sequence.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
		return new Sequence((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}
}
