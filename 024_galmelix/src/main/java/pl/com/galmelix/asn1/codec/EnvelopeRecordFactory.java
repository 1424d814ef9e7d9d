package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;

/**
 * Template of {@link EnvelopeRecord} (in no part; written as 011's {@code types.PairedSequenceTemplate},
 * the template of its twin): the required choice and the optional sequence.
 */
public class EnvelopeRecordFactory implements ASN1Template {

	private final SEQUENCE.Template registry = new SEQUENCE.Template();

	public EnvelopeRecordFactory() {
		registry.addElement(ChoiceValue.getInstance());
		registry.addOptionalElement(EnvelopeSequence.getInstance());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return EnvelopeRecord.defaultTag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(EnvelopeRecord.defaultTag, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
		return new EnvelopeRecord(new ChoiceValue(seq.elementAt(0)), (EnvelopeSequence) seq.elementAt(1));
	}
}
