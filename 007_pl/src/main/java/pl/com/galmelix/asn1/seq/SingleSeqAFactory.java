package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link SingleSeqA}: the sequence it holds, its elements kept as read. Written from the class it
 * decodes (no part holds it).
 */
public class SingleSeqAFactory implements ASN1Template {

	/**
	 * Each element is kept as ANY, undecoded, so any element type is accepted and its bytes stay
	 * as read.
	 */
	private final SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(ANY.getTemplate());

	public boolean tagMatch(Tag tag) {
		return SingleSeqA.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SingleSeqA.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		return new SingleSeqA((SEQUENCE) template.decode(tag, stream));
	}
}
