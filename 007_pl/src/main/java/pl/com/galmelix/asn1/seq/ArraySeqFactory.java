package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

/**
 * Reads an {@link ArraySeq}: the sequence of the items its {@code getItems} reads, kept as the class
 * holds it. Written from the class it decodes (no part holds it), as 006's {@code ElementListFactory}.
 */
public class ArraySeqFactory implements ASN1Template {

	private final SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(PairSequence2.getTemplate());

	public boolean tagMatch(Tag tag) {
		return ArraySeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ArraySeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// The tag is passed through so an enclosing template can read this list under an implicit
		// tag. An empty sequence yields an ArraySeq with no items.
		return new ArraySeq((SEQUENCE) template.decode(tag, stream));
	}
}
