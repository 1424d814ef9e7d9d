package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link TripleSequence} (in no part; written from the class, as 003's {@code Header} of its
 * twin {@code TaggedTriple}, whose name 003 holds): up to three sequences under the context tags 0, 1 and
 * 2; nothing names their elements, so each is kept as read.
 */
public class TripleSequenceFactory implements ASN1Template {
	public TripleSequenceFactory() {
		template = new SEQUENCE.Template();
		// Each field is explicitly tagged, so its decoded value is an EXPLICIT wrapper, and
		// content() unwraps it before the cast to SEQUENCE.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(ANY.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(ANY.getTemplate())));
		// All three fields are optional and are told apart only by their tags 0, 1 and 2. An
		// encoding holding just [2] still lands in the third slot.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(ANY.getTemplate())));
	}

	public boolean tagMatch(Tag tag) {
		return TripleSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(TripleSequence.tag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new TripleSequence((SEQUENCE) content(sequence.elementAt(0)), (SEQUENCE) content(sequence.elementAt(1)),
				(SEQUENCE) content(sequence.elementAt(2)));
	}

	/**
	 * An absent optional field decodes to null. This keeps that null instead of failing on the
	 * cast.
	 */
	private static ASN1Value content(ASN1Value tagged) {
		return tagged == null ? null : ((EXPLICIT) tagged).getContent();
	}

	private SEQUENCE.Template template;
}
