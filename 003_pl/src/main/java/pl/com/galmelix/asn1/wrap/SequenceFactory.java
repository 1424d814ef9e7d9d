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
 * Template of {@link SequenceOf} (in no part; written from the class, as the part's {@link TypeRegistry}
 * and 001's codec templates): the sequence of the items its
 * {@code getItems} reads, written as the class holds it.
 */
public class SequenceFactory implements ASN1Template {
	public SequenceFactory() {
		// Every item is decoded with PairSequence2's template, so all items share that one type.
		template = new SEQUENCE.OF_Template(PairSequence2.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return SequenceOf.defaultTag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(SequenceOf.defaultTag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		// The decoded sequence is handed over whole; the items are read later through the class.
		return new SequenceOf((SEQUENCE) template.decode(tag, inputstream));
	}

	private SEQUENCE.OF_Template template;
}
