package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link PairSequence} (in no part; written from the class, as 003's {@code PairFactory} of its
 * twin {@code PairRecord}, whose name 003 holds): the choice, then the optional extended sequence.
 */
public class PairSequenceFactory implements ASN1Template {
	public PairSequenceFactory() {
		template = new SEQUENCE.Template();
		template.addElement(ChoiceWrapper.getFactory());
		// The extended sequence is optional. When it is absent, elementAt(1) in decode is null and
		// PairSequence receives that null as it is.
		template.addOptionalElement(ExtendedSequence.getFactory());
	}

	public boolean tagMatch(Tag tag) {
		return PairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(PairSequence.tag, inputstream);
	}

	/**
	 * The tag passed in replaces PairSequence.tag. This lets an outer template decode this
	 * sequence under an implicit tag.
	 */
	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new PairSequence((ChoiceWrapper) sequence.elementAt(0), (ExtendedSequence) sequence.elementAt(1));
	}

	private SEQUENCE.Template template;
}
