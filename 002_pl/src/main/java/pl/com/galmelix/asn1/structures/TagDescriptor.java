package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link CertificateEntry}: an algorithm identifier, two octet strings and an integer, in that order. Written from the class it decodes (no part holds it).
 */
public class TagDescriptor implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	/**
	 * The order added is the wire order and decode's indexes: the algorithm at 0, the octet
	 * strings at 1 and 2, the integer at 3.
	 */
	public TagDescriptor() {
		decoder.addElement(AlgorithmIdentifier.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
		// The two octet strings share one type, so only their position tells them apart; swapping
		// them casts fine.
		decoder.addElement(OCTET_STRING.getTemplate());
		decoder.addElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Any universal SEQUENCE matches; the tag does not identify this structure.
		return SEQUENCE.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SEQUENCE.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		return new CertificateEntry((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1),
				(OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
	}
}
