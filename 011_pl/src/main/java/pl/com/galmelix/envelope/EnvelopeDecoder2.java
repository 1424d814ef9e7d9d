package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.encoding.ChoiceDecoder;

public class EnvelopeDecoder2 implements h {

	private aa decoders = new aa();

	public EnvelopeDecoder2() {
  	decoders.b(new ai(0L), new HeaderDecoder());
  	decoders.b(new ai(1L), new Z(new ChoiceDecoder()));
  	decoders.b(new ai(2L), new LayoutElement());
  }

	@Override
	public boolean a(ai tag) {
		return Envelope2.TAG.equals(tag);
	}

	@Override
	public j a(InputStream in) throws IOException, InvalidBERException {
		return a(Envelope2.TAG, in);
	}

	@Override
	public j a(ai tag, InputStream in) throws IOException, InvalidBERException {
		ad sequence = (ad)decoders.a(tag, in);

		HeaderRecord info = null;
		int flags[];
		flags = Tagged.getFlags();
		ad payload = null;
		ExtraData extra = null;
		if (flags != null || null != sequence.a(0)) {
			info = (HeaderRecord)sequence.a(0);
		}
		if (flags != null || null != sequence.a(1)) {
			payload = (ad)sequence.a(1);
		}
		if (flags != null || null != sequence.a(2)) {
			extra = (ExtraData)sequence.a(2);
		}
		return new Envelope2(info, payload, extra);
	}

}
