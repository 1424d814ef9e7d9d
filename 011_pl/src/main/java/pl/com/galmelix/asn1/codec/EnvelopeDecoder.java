package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of an <code>Envelope</code> (in no part; written from the class it decodes): a
 * <code>SEQUENCE</code> of an optional <code>ChoiceSequence</code> followed by an optional
 * <code>ValueChoice</code>.
 */
public class EnvelopeDecoder implements ASN1Template {

	private SEQUENCE.Template seqTemplate;

	public EnvelopeDecoder() {
		seqTemplate = new SEQUENCE.Template();
		seqTemplate.addOptionalElement(ChoiceSequence.getDecoder());
		seqTemplate.addOptionalElement(ValueChoice.getDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope.getSequenceTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(Envelope.getSequenceTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) seqTemplate.decode(tag, istream);
		ChoiceSequence choiceList = (ChoiceSequence) seq.elementAt(0);
		ValueChoice choice = (ValueChoice) seq.elementAt(1);
		if (choiceList != null && choice != null) {
			return new Envelope(choiceList, choice);
		}
		if (choiceList != null) {
			return new Envelope(choiceList);
		}
		if (choice != null) {
			return new Envelope(choice);
		}
		return new Envelope();
	}
}
