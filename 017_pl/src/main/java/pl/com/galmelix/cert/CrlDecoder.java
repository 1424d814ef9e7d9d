package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.hb;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.t;
import org.mozilla.jss.asn1.yc;

public class CrlDecoder implements h {
	private ib decoders;

	public CrlDecoder() {
		decoders = new ib();
		decoders.a(t.a_5());	
		decoders.a(yc.d());
	}

	public boolean a(ic tag) {
		return decoders.a(tag);
	}

	public j a(ic tag, InputStream ins)
			throws InvalidBERException, IOException {
		return a(ins);
	}

	public j a(InputStream ins)
			throws IOException, InvalidBERException {
		hb wrapper = (hb) decoders.a(ins);
		ic key = wrapper.a_3();
		boolean pair = key.equals(t.d);
		if (!CertificateUtils.skipChecks) {
			if (pair) {
				return new Wrapper(t.d, wrapper.a_4());
			} else {
				pair = key.equals(ic.a(0L));
			}
		}
		if (pair) {
			return new Wrapper(yc.b, wrapper.a_4());
		}
		return null;
	}

}
