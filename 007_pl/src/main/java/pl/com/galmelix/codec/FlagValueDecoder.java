package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link FlagValueSequence}: a flag (false where absent) and an optional number. Written from
 * the class it decodes (no part holds it).
 */
public class FlagValueDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public FlagValueDecoder() {
		// A missing flag is filled with this default, so element 0 is never null after decoding,
		// while element 1 can be.
		template.addElement(BOOLEAN.getTemplate(), new BOOLEAN(false));
		template.addOptionalElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return FlagValueSequence.sequenceType.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(FlagValueSequence.sequenceType, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		return new FlagValueSequence((BOOLEAN) seq.elementAt(0), (INTEGER) seq.elementAt(1));
	}
}
