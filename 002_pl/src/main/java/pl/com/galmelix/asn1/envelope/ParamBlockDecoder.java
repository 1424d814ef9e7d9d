package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decodes a {@link ParamBlock} (the third, [2], part that {@link EnvelopeDecoder} reads): the
 * object's type, an optional object type id, the digest algorithm and the digest.
 */
public class ParamBlockDecoder implements ASN1Template {
	private SEQUENCE.Template decoders = new SEQUENCE.Template();

	/**
	 * The order added is both the wire order and the indexes read in decode: 0 the type, 1 the
	 * type id, 2 the digest algorithm, 3 the digest.
	 */
	public ParamBlockDecoder() {
		decoders.addElement(new ENUMERATED.Template());
		// Optional: when the identifier is absent, index 1 holds null and ParamBlock receives a
		// null type id.
		decoders.addOptionalElement(new OBJECT_IDENTIFIER.Template());
		decoders.addElement(AlgorithmIdentifier.getTemplate());
		decoders.addElement(new BIT_STRING.Template());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ParamBlock.tag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
		return decode(ParamBlock.tag, inputStream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
		SEQUENCE av = (SEQUENCE) decoders.decode(tag, inputStream);
		// The casts depend on the constructor's order; reordering the elements without these
		// indexes gives a ClassCastException.
		return new ParamBlock((ENUMERATED) av.elementAt(0), (OBJECT_IDENTIFIER) av.elementAt(1),
				(AlgorithmIdentifier) av.elementAt(2), (BIT_STRING) av.elementAt(3));
	}
}
