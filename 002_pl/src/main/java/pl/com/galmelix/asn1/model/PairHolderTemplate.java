package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.types.ChoiceValue;

/**
 * Reads a {@link PairHolder}: the hash choice, then the optional {@link EncodedRecord}. Written
 * from the class it decodes (no part holds it), in the shape of 011's PairedSequenceTemplate.
 */
public class PairHolderTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public PairHolderTemplate() {
		decoder.addElement(ChoiceValue.getInstance());
		decoder.addOptionalElement(EncodedRecord.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return PairHolder.tag.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(PairHolder.tag, istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, istream);
		return new PairHolder(new ChoiceValue(seq.elementAt(0)), (EncodedRecord) seq.elementAt(1));
	}
}
