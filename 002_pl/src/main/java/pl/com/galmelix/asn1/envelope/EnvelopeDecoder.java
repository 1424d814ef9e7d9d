package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.asn1.ChoiceDecoder;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {
	private aa decoders = new aa();

	public EnvelopeDecoder() {
		decoders.b(new ai(0L), new KeyBlockDecoder());
		decoders.b(new ai(1L), new Z(new ChoiceDecoder()));
		decoders.b(new ai(2L), new ParamBlockDecoder());
	}

	@Override
	public boolean a(ai tag) {
		return KeyInfo.TYPE.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream inputStream) throws IOException, InvalidBERException {
		return a(KeyInfo.TYPE, inputStream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream inputStream) throws IOException, InvalidBERException {
		ad av = (ad) decoders.a(tag, inputStream);
		KeyBlock keyBlock = null;
		ad cipher = null;
		ParamBlock paramBlock = null;
		int[] states = WrappedSequence.getStates();
		org.mozilla.jss.asn1.j element = av.a(0);
		if (null != states && element != null)
			element = av.a(0);
		keyBlock = (KeyBlock) element;
		element = av.a(1);
		if (null != states && element != null)
			element = av.a(1);
		cipher = (ad) element;
		element = av.a(2);
		if (null != states && element != null)
			element = av.a(2);
		paramBlock = (ParamBlock) element;
		return new KeyInfo(keyBlock, cipher, paramBlock);
	}
}
