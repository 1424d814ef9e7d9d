package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Reads a {@link TaggedPairSequence}: an algorithm identifier followed by an octet string, both
 * required. Written from the class it decodes (no part holds it).
 */
public class TaggedPairSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public TaggedPairSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// AlgorithmIdentifier's own template, so the first element comes back typed rather than as
		// raw bytes.
		decoder.addElement(AlgorithmIdentifier.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Matches only TaggedPairSequence's own tag; a retagged value needs decode(Tag,
		// InputStream).
		return TaggedPairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TaggedPairSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Positions follow the constructor order: 0 is the algorithm, 1 the octet string.
		return new TaggedPairSequence((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
	}

}
