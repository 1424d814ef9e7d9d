/*
 * Decodes a PairValue from a SEQUENCE of an algorithm identifier, a BIT STRING and an optional
 * list of certificates under explicit context tag 0. The FlagDecoder state, read before the
 * template runs, decides how that optional element is handled.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class PairDecoder implements ASN1Template {
	private SEQUENCE.Template templates;
	
	public PairDecoder() {
		templates = new SEQUENCE.Template();
		
		templates.addElement(AlgorithmIdentifier.getTemplate());
		templates.addElement(BIT_STRING.getTemplate());
		templates.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Certificate.Template())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return PairValue.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(PairValue.getDefaultTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		boolean notInitialized = FlagDecoder.isNotInitialized();
		SEQUENCE seq = (SEQUENCE)templates.decode(tag, stream);
		SEQUENCE signatures = null;
		ASN1Value item = seq.elementAt(2);
		// without the flag the element is taken as it is, not unwrapped
		if (!notInitialized) {
			signatures = (SEQUENCE)item;
		} else if (item != null) {
			signatures = (SEQUENCE)((EXPLICIT)seq.elementAt(2)).getContent();
		}
		AlgorithmIdentifier key = (AlgorithmIdentifier)seq.elementAt(0);
		return new PairValue(key, (BIT_STRING)seq.elementAt(1), signatures);
	}
}
