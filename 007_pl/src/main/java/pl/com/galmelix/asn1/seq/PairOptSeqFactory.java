package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.PairSequence;

/**
 * Reads a {@link PairOptSeq}: the required choice and the optional sequence. Written from the class
 * it decodes (no part holds it), as {@link PairSeqFactory} and 003's {@code ContentBlock}.
 */
public class PairOptSeqFactory implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public PairOptSeqFactory() {
		template.addElement(TaggedChoice.getCodec());
		template.addOptionalElement(PairSequence.getHelper());
	}

	public boolean tagMatch(Tag tag) {
		return PairOptSeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(PairOptSeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		// Element 0 goes to TaggedChoice as decoded. Element 1 is null when the optional sequence
		// is absent.
		return new PairOptSeq(new TaggedChoice(seq.elementAt(0)), (PairSequence) seq.elementAt(1));
	}
}
