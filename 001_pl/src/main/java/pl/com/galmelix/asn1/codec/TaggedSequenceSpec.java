/*
 * Decodes an outer SEQUENCE whose single element is a SEQUENCE OF values read by the
 * TaggedSequence2 template, and wraps that inner SEQUENCE in a TaggedSequence.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;

public class TaggedSequenceSpec implements ASN1Template {

	public TaggedSequenceSpec() {
		template.addElement(new SEQUENCE.OF_Template(TaggedSequence2.getTemplate()));
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return TaggedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(TaggedSequence.tag, is); }
	/**
	 * The tag argument lets a caller decode the outer SEQUENCE under an implicit tag; the
	 * no-argument decode uses the plain SEQUENCE tag.
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		return new TaggedSequence((SEQUENCE) seq.elementAt(0));
	}

}
