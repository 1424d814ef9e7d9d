package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link SingleSequence} (in no part; written from the class, as 003's {@code SingleFactory} of
 * its twin {@code SingleWrapper}, whose name 003 holds): the sequence it writes as it is; nothing names its
 * elements, so each is kept as read.
 */
public class SingleSequenceFactory implements ASN1Template {
	public SingleSequenceFactory() {
		// Each element decodes as ANY, so no element type is checked here. The wrapper gets the
		// SEQUENCE with its elements in the order they were read.
		template = new SEQUENCE.OF_Template(ANY.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return SingleSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(SingleSequence.tag, inputstream);
	}

	/**
	 * The given tag is used instead of SingleSequence.tag, so a caller decoding an implicitly
	 * tagged field must pass that field's tag.
	 */
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		return new SingleSequence((SEQUENCE) template.decode(tag, inputstream));
	}

	private SEQUENCE.OF_Template template;
}
