package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.certificate.Wrapper;

/**
 * Decoder for TypedPairSequence; its results are cast to Wrapper and aj.
 */
public class TypedPairSequenceSpec implements ASN1Template {

	public TypedPairSequenceSpec() {
		// The template has only one element, yet decode reads index 1 as well.
		template.addElement(GeneralizedTime.getTemplate());
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return TypedPairSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(TypedPairSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// Index order follows TypedPairSequence's constructor: first, then second.
		return new TypedPairSequence((Wrapper) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}

}
