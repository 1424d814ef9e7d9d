/*
 * Reads a KeyBlock, an untagged SEQUENCE holding a SEQUENCE OF general-name choices, an INTEGER
 * and an optional BIT STRING, in that order. The untagged decode uses KeyBlock.tag, which
 * KeyBlock's static initializer sets to SEQUENCE.TAG, so tagMatch accepts only that tag.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class KeyBlockDecoder implements org.mozilla.jss.asn1.ASN1Template {
	private SEQUENCE.Template decoders = new SEQUENCE.Template();

	public KeyBlockDecoder() {
		decoders.addElement(new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
		decoders.addElement(new INTEGER.Template());
		decoders.addOptionalElement(new org.mozilla.jss.asn1.BIT_STRING.Template());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return KeyBlock.tag.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
		return decode(KeyBlock.tag, inputStream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream inputStream)	throws IOException, InvalidBERException {
		int[] states = WrappedSequence.getStates();
		SEQUENCE av = (SEQUENCE) decoders.decode(tag, inputStream);
		org.mozilla.jss.asn1.BIT_STRING trailer = null;
		if (null != states) {
			if (av.elementAt(2) != null)
				;
		}
		// The trailer is the optional third element; the cast accepts null, so a block without one
		// still builds a KeyBlock.
		trailer = (org.mozilla.jss.asn1.BIT_STRING) av.elementAt(2);
		return new KeyBlock((SEQUENCE) av.elementAt(0), (INTEGER) av.elementAt(1),
				trailer);
	}
}
