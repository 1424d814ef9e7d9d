package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.asn1.ChoiceValue;

public class KeyBlockDecoder implements org.mozilla.jss.asn1.h {
	private aa decoders = new aa();

	public KeyBlockDecoder() {
		decoders.a(new Z(ChoiceValue.getInstance()));
		decoders.a(new P());
		decoders.b(new org.mozilla.jss.asn1.l());
	}

	@Override
	public boolean a(ai tag) {
		return KeyBlock.tag.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream inputStream) throws IOException, InvalidBERException {
		return a(KeyBlock.tag, inputStream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream inputStream)	throws IOException, InvalidBERException {
		int[] states = WrappedSequence.getStates();
		ad av = (ad) decoders.a(tag, inputStream);
		org.mozilla.jss.asn1.k trailer = null;
		if (null != states) {
			if (av.a(2) != null)
				;
		}
		trailer = (org.mozilla.jss.asn1.k) av.a(2);
		return new KeyBlock((ad) av.a(0), (ay) av.a(1),
				trailer);
	}
}
