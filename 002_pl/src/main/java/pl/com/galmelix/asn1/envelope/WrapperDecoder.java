/*
 * Decodes a CHOICE between a SEQUENCE OF general names and an Envelope under context tag [0]. Only
 * the [0] alternative is turned into a WrappedSequence, and any other result is null. The tagged
 * decode ignores its tag and defers to the untagged one, so matching is left to the CHOICE
 * template.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class WrapperDecoder implements ASN1Template {

	private CHOICE.Template decoder;

	public WrapperDecoder() {
		decoder = new CHOICE.Template();
		decoder.addElement(new SEQUENCE.OF_Template(new GeneralNameDecoder()));
		decoder.addElement(new Tag(0L), new EnvelopeDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return decoder.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is)
			throws InvalidBERException, IOException {
		return decode(is);
	}

	@Override
	public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
		CHOICE seq = (CHOICE) decoder.decode(is);
		int[] states = WrappedSequence.getStates();
		Tag type = seq.getTag();
		// With states set, a CHOICE that carries no tag returns null before the tag comparison
		// below.
		if (states != null && type == null) {
			return null;
		}
		// Tag [0] marks the Envelope alternative registered in the constructor.
		if (type.equals(new Tag(0L))) {
			return new WrappedSequence((Envelope) seq.getValue());
		}
		else {
			return null;
		}
	}

}
