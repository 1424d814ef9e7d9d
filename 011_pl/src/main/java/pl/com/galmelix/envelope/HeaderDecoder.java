package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.l;

import pl.com.galmelix.encoding.AlgorithmId;

public class HeaderDecoder implements h {

	private aa decoders = new aa();

	public HeaderDecoder() {
  	decoders.a(new Z(AlgorithmId.getTemplate()));
  	decoders.a(new P());
  	decoders.b(new l());
  }

	@Override
	public boolean a(ai tag) {
		return HeaderRecord.TAG.equals(tag);
	}

	@Override
	public j a(InputStream in) throws IOException, InvalidBERException {
		return a(HeaderRecord.TAG, in);
	}

	@Override
	public j a(ai tag, InputStream in) throws IOException, InvalidBERException {
		int[] flags = Tagged.getFlags();
		ad sequence = (ad)decoders.a(tag, in);

		k issuer = null;
		if (flags != null || null != sequence.a(2)) {
			issuer = (k)sequence.a(2);
		}
		return new HeaderRecord((ad)sequence.a(0), (ay)sequence.a(1), issuer);
	}

}
