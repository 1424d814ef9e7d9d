package pl.com.galmelix.asn1.wrap;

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
 * Template of {@link TripleRecord} (in no part; written from the class, as the part's {@link TypeRegistry}
 * and 001's codec templates): its three optional parts under the context
 * tags 0, 1 and 2.
 */
public class TripleFactory implements ASN1Template {
	public TripleFactory() {
		template = new SEQUENCE.Template();
		// All three parts are optional and explicitly tagged, so any subset of 0, 1 and 2 may
		// appear, in that order.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), SingleSequence.getSpec()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), SequenceOf.getFactory()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), EnumSequence.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return TripleRecord.defaultTag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(TripleRecord.defaultTag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new TripleRecord((SingleSequence) content(sequence.elementAt(0)), (SequenceOf) content(sequence.elementAt(1)),
				(EnumSequence) content(sequence.elementAt(2)));
	}

	/**
	 * Absent optional parts come back as null. The explicit wrapper is removed only when a part is
	 * present, so TripleRecord receives null for a missing part.
	 */
	private static ASN1Value content(ASN1Value tagged) {
		return tagged == null ? null : ((EXPLICIT) tagged).getContent();
	}

	private SEQUENCE.Template template;
}
