package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link TypePair}, a validity period of two generalized times. */
public class Name2 implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public Name2() {
		// Both times must be GeneralizedTime; a UTCTime in either place fails to decode.
		template.addElement(GeneralizedTime.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return TypePair.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(TypePair.TAG, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
		// The first time goes to the first constructor argument and the second to the second, in
		// the order read.
		return new TypePair((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}
}
