/*
 * Decodes a SEQUENCE made of a tagged wrapper choice followed by a GeneralizedTime into a
 * TypedPairSequence, the same two elements in the same order that class writes them.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.certificate.LinkWrapper;
import pl.com.galmelix.certificate.TaggedWrapper;
import pl.com.galmelix.certificate.Wrapper;

public class TypedPairSequenceSpec implements ASN1Template {

	public TypedPairSequenceSpec() {
		// The Wrapper comes first, under its explicit choice tag: [1] a LinkWrapper, [2] a TaggedWrapper.
		CHOICE.Template wrapper = new CHOICE.Template();
		// A CHOICE picks its alternative by the tag it meets, so the two tags here must stay
		// distinct.
		wrapper.addElement(Tag.get(1L), LinkWrapper.decoder());
		wrapper.addElement(Tag.get(2L), TaggedWrapper.decoder());
		template.addElement(wrapper);
		// The time must follow the choice, because decode reads it at index 1.
		template.addElement(GeneralizedTime.getTemplate());
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return TypedPairSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(TypedPairSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// getValue yields whichever alternative the tag selected, so the first argument is a
		// LinkWrapper or a TaggedWrapper seen as a Wrapper.
		return new TypedPairSequence((Wrapper) ((CHOICE) seq.elementAt(0)).getValue(), (GeneralizedTime) seq.elementAt(1));
	}

}
