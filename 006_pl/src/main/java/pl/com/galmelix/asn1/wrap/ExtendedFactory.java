package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Template of {@link ExtendedSequence} (in no part; written from the class, as 003's templates of its
 * twins): the context name, the attributes time and the optional extension number, in the order the
 * class adds them.
 */
public class ExtendedFactory implements ASN1Template {
	public ExtendedFactory() {
		template = new SEQUENCE.Template();
		// The Name comes first, then the UTCTime. Both are required and are read back at positions
		// 0 and 1.
		template.addElement(new Name.Template());
		template.addElement(new UTCTime.Template());
		// The INTEGER is optional, so element 2 is null when it is absent and ExtendedSequence
		// receives null.
		template.addOptionalElement(new INTEGER.Template());
	}

	public boolean tagMatch(Tag tag) {
		return ExtendedSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(ExtendedSequence.tag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new ExtendedSequence((Name) sequence.elementAt(0), (UTCTime) sequence.elementAt(1),
				(INTEGER) sequence.elementAt(2));
	}

	private SEQUENCE.Template template;
}
