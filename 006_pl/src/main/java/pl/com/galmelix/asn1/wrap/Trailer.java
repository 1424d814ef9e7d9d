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
 * Template of {@link RequiredSequence} (in no part; written from the class, as 003's templates of its
 * twins): the sequence the class keeps as it is, its elements read as they stand.
 */
public class Trailer implements ASN1Template {
	public Trailer() {
		// Elements decode as ANY, so RequiredSequence receives them unparsed, in their encoded
		// order.
		template = new SEQUENCE.OF_Template(ANY.getTemplate());
	}

	/**
	 * Only the RequiredSequence tag matches. An outer template relies on this to decide whether
	 * the next element belongs here.
	 */
	public boolean tagMatch(Tag tag) {
		return RequiredSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(RequiredSequence.tag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		return new RequiredSequence((SEQUENCE) template.decode(tag, inputstream));
	}

	private SEQUENCE.OF_Template template;
}
