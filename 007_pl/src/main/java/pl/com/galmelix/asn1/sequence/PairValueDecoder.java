package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link PairValue}: an object identifier and the value it names. Written from the class it
 * decodes (no part holds it).
 */
public class PairValueDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public PairValueDecoder() {
		template.addElement(OBJECT_IDENTIFIER.getTemplate());
		// ANY accepts any value and leaves it undecoded. Its type is whatever the identifier
		// before it names.
		template.addElement(ANY.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return PairValue.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(PairValue.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		// Both elements are required. The value is wrapped so it keeps its original tag and bytes.
		return new PairValue((OBJECT_IDENTIFIER) seq.elementAt(0), new PairContent((ANY) seq.elementAt(1)));
	}
}
