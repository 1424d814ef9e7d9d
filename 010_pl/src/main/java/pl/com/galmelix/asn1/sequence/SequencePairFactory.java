package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link SequencePair}: a period of two required times, the first and the second, in the
 * order the pair encodes them. In no part; written from {@link SequencePair#getFactory()}, in the
 * shape of its siblings' templates.
 */
public class SequencePairFactory implements ASN1Template {

	private final SEQUENCE.Template registry = new SEQUENCE.Template();

	public SequencePairFactory() {
		// Both times are required and kept in this order: element 0 is the first time, element 1
		// the second.
		registry.addElement(GeneralizedTime.getTemplate());
		registry.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Only SequencePair.EMPTY_ID matches, so a pair under any other tag is not recognised.
		return SequencePair.EMPTY_ID.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// With no tag given, EMPTY_ID is the expected one.
		return decode(SequencePair.EMPTY_ID, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE) registry.decode(tag, istream);
		// The casts hold because both template elements are GeneralizedTime.
		return new SequencePair((GeneralizedTime) sequence.elementAt(0), (GeneralizedTime) sequence.elementAt(1));
	}
}
