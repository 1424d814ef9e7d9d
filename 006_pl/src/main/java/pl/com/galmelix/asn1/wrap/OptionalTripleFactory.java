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
 * Template of {@link OptionalTripleSequence} (in no part; written from the class, as 003's templates
 * of its twins): its three optional parts under the context tags 0, 1 and 2.
 */
public class OptionalTripleFactory implements ASN1Template {
	public OptionalTripleFactory() {
		template = new SEQUENCE.Template();
		// All three parts are optional and may be absent independently. The distinct explicit tags
		// 0, 1 and 2 tell the decoder which ones are present.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), SingleSequence.getSpec()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ElementList.getFactory()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), EnumSequence.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return OptionalTripleSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(OptionalTripleSequence.tag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		// Each position holds either null or an EXPLICIT wrapper, so content unwraps it before the
		// cast.
		return new OptionalTripleSequence((SingleSequence) content(sequence.elementAt(0)),
				(ElementList) content(sequence.elementAt(1)), (EnumSequence) content(sequence.elementAt(2)));
	}

	private static ASN1Value content(ASN1Value tagged) {
		// An absent part stays null; a present part is replaced by the value inside its explicit
		// tag.
		return tagged == null ? null : ((EXPLICIT) tagged).getContent();
	}

	private SEQUENCE.Template template;
}
