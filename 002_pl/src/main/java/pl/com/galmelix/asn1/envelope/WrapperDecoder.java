package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

import pl.com.galmelix.asn1.ContentDecoder;

public class WrapperDecoder implements h {

	private r decoder;

	public WrapperDecoder() {
		decoder = new r();
		decoder.a(new Z(new ContentDecoder()));
		decoder.a(new ai(0L), new EnvelopeDecoder());
	}

	@Override
	public boolean a(ai tag) {
		return decoder.a(tag);
	}

	@Override
	public j a(ai tag, InputStream is)
			throws InvalidBERException, IOException {
		return a(is);
	}

	@Override
	public j a(InputStream is) throws IOException, InvalidBERException {
		q seq = (q) decoder.a(is);
		int[] states = WrappedSequence.getStates();
		ai type = seq.a_3();
		if (states != null && type == null) {
			return null;
		}
		if (type.equals(new ai(0L))) {
			return new WrappedSequence((Envelope) seq.a_4());
		}
		else {
			return null;
		}
	}

}
