/*
 * Decodes a SEQUENCE of up to three optional context-tagged parts and returns them wrapped in a
 * KeyInfo: a KeyBlock under [0], a SEQUENCE OF general names under [1] and a ParamBlock under [2].
 * The constructor builds the template once. Both decode methods go through the tagged form, and
 * KeyInfo.TYPE serves as the default tag and as the tag tagMatch accepts.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {
	private SEQUENCE.Template decoders = new SEQUENCE.Template();

	public EnvelopeDecoder() {
		decoders.addOptionalElement(new Tag(0L), new KeyBlockDecoder());
		decoders.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new GeneralNameDecoder()));
		decoders.addOptionalElement(new Tag(2L), new ParamBlockDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return KeyInfo.TYPE.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
		return decode(KeyInfo.TYPE, inputStream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
		SEQUENCE av = (SEQUENCE) decoders.decode(tag, inputStream);
		KeyBlock keyBlock = null;
		SEQUENCE cipher = null;
		ParamBlock paramBlock = null;
		int[] states = WrappedSequence.getStates();
		// Positions 0 to 2 follow the order in which the constructor added the optional templates,
		// so each cast matches the template decoded at that slot; a null slot passes through the
		// cast unchanged.
		org.mozilla.jss.asn1.ASN1Value element = av.elementAt(0);
		if (null != states && element != null)
			element = av.elementAt(0);
		keyBlock = (KeyBlock) element;
		element = av.elementAt(1);
		if (null != states && element != null)
			element = av.elementAt(1);
		cipher = (SEQUENCE) element;
		element = av.elementAt(2);
		if (null != states && element != null)
			element = av.elementAt(2);
		paramBlock = (ParamBlock) element;
		return new KeyInfo(keyBlock, cipher, paramBlock);
	}
}
