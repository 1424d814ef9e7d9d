package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link PairSeq}: the required choice and the optional record. Written from the class it
 * decodes (no part holds it).
 */
public class PairSeqFactory implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public PairSeqFactory() {
		template.addElement(TaggedChoice.getCodec());
		template.addOptionalElement(RecordSeq.getFactory());
	}

	public boolean tagMatch(Tag tag) {
		return PairSeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(PairSeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		// Element 0 goes to TaggedChoice as decoded. The record is null when it is absent.
		return new PairSeq(new TaggedChoice(seq.elementAt(0)), (RecordSeq) seq.elementAt(1));
	}
}
