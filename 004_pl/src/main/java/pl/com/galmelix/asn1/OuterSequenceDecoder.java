/*
 * Decodes a SEQUENCE holding an optional BOOLEAN followed by an optional INTEGER into a
 * FlaggedValueSequence, setting only the parts that were present. Tag matching and the default tag
 * both come from FlaggedValueSequence.sequenceTag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;

public class OuterSequenceDecoder implements ASN1Template {


	SEQUENCE.Template template;

	public OuterSequenceDecoder() {
		template = new SEQUENCE.Template();

		template.addOptionalElement(BOOLEAN.getTemplate());
		template.addOptionalElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return FlaggedValueSequence.sequenceTag.equals(tag);
	}

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(FlaggedValueSequence.sequenceTag, istream);

	}

	public ASN1Value decode(Tag tag, InputStream istream0)
			throws InvalidBERException, IOException {

		// Absent optional elements come back as null placeholders, so positions stay fixed. For a
		// SEQUENCE holding only an INTEGER, element 0 is null and only setValue is called.
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream0);

		FlaggedValueSequence fvs = new FlaggedValueSequence();

		ASN1Value elem = seq.elementAt(0);
		if (elem != null) {
			fvs.setFlag((BOOLEAN) seq.elementAt(0));
		}
		elem = seq.elementAt(1);

		if (elem != null) {
			fvs.setValue((INTEGER) seq.elementAt(1));
		}

		return fvs;
	}

}
