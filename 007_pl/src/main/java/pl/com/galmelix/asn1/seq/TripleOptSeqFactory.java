package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn1.codec.SingleSequence;

/**
 * Reads a {@link TripleOptSeq}: its three optional parts under the context tags 0, 1 and 2. Written
 * from the class it decodes (no part holds it), as 006's {@code OptionalTripleFactory}.
 */
public class TripleOptSeqFactory implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public TripleOptSeqFactory() {
		// Every slot is optional and explicitly tagged, so an empty sequence decodes with all
		// three parts null. Present parts must come in tag order 0, 1, 2.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), SingleSequence.getSpec()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ArraySeq.getFactory()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), EnumSequence.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return TripleOptSeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TripleOptSeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		return new TripleOptSeq((SingleSequence) content(seq.elementAt(0)), (ArraySeq) content(seq.elementAt(1)),
				(EnumSequence) content(seq.elementAt(2)));
	}

	/**
	 * This unwraps the explicit tag; an absent part stays null.
	 */
	private static ASN1Value content(ASN1Value tagged) {
		return tagged == null ? null : ((EXPLICIT) tagged).getContent();
	}
}
