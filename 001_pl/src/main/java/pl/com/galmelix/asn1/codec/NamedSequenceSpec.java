/*
 * Decodes a SEQUENCE of a Name, a UTCTime and an optional INTEGER back into a NamedSequence. The
 * constructor registers the element templates in the same order the value class writes them, and
 * decode casts each element by its position.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.Name;

public class NamedSequenceSpec implements ASN1Template {

	public NamedSequenceSpec() {
		template.addElement(new Name.Template());
		template.addElement(new UTCTime.Template());
		// Only the trailing INTEGER may be missing; the Name and the time are required elements of
		// the template.
		template.addOptionalElement(new INTEGER.Template());
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return NamedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(NamedSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		return new NamedSequence((Name) seq.elementAt(0), (UTCTime) seq.elementAt(1), (INTEGER) seq.elementAt(2));
	}

}
