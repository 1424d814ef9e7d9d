package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Reads a {@link Certificate2}: an algorithm, two octet strings and a number, in the order its constructor takes
 * them. Written from the class it decodes (no part holds it; 017's {@code CredentialsDecoder} has the same shape).
 */
public class Certificate2Template implements ASN1Template {

	/**
	 * Positions 0 to 3 are read back in decode in this order, which must match the constructor's
	 * arguments.
	 */
	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public Certificate2Template() {
		decoder.addElement(AlgorithmIdentifier.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
		decoder.addElement(INTEGER.getTemplate());
	}

	/**
	 * Only the class's own tag matches. A caller using an implicit tag calls decode with that tag
	 * directly.
	 */
	public boolean tagMatch(Tag tag) {
		return Certificate2.getStaticTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Certificate2.getStaticTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// All four elements are required, so none of these casts meets null.
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		return new Certificate2((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1),
				(OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
	}
}
