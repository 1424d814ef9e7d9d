package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.PairSequence;

/**
 * Template of {@link TaggedSequence} (in no part; written from the class, as 003's {@code ContentBlock} of
 * its twin {@code RecordPair}): the choice, then the optional issuer and serial pair.
 */
public class TaggedFactory implements ASN1Template {
	public TaggedFactory() {
		template = new SEQUENCE.Template();
		template.addElement(ChoiceWrapper.getFactory());
		// This part is optional. When it is absent, elementAt(1) is null and TaggedSequence gets
		// null for its second part.
		template.addOptionalElement(PairSequence.getHelper());
	}

	public boolean tagMatch(Tag tag) {
		return TaggedSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(TaggedSequence.tag, inputstream);
	}

	/**
	 * The tag given here replaces TaggedSequence.tag, so callers decoding an implicitly tagged
	 * field must pass that field's tag.
	 */
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new TaggedSequence((ChoiceWrapper) sequence.elementAt(0), (PairSequence) sequence.elementAt(1));
	}

	private SEQUENCE.Template template;
}
