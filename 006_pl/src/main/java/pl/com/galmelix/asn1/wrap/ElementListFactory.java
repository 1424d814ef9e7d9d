package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

/**
 * Template of {@link ElementList} (in no part; written from the class, as 003's templates of its
 * twins): the sequence of the items its {@code getElements} reads, kept as the class holds it.
 */
public class ElementListFactory implements ASN1Template {
	public ElementListFactory() {
		// Each item is decoded with PairSequence2's template. An empty list decodes to an empty
		// SEQUENCE.
		template = new SEQUENCE.OF_Template(PairSequence2.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Only ElementList's tag matches, and decode(InputStream) decodes under that same tag.
		return ElementList.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(ElementList.tag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		// The decoded SEQUENCE is passed whole; the items are not unpacked here.
		return new ElementList((SEQUENCE) template.decode(tag, inputstream));
	}

	private SEQUENCE.OF_Template template;
}
