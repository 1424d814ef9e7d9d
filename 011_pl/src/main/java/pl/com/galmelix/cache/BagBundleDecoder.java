package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.d;

public class BagBundleDecoder implements h {
	
	private aa decoders = new aa();
	
	public BagBundleDecoder() {
		decoders.a(BagInfo.decoder());
		decoders.a(d.c());
		decoders.a(k.f());
		decoders.b(new L(new ai(0L), new Z(a
				.f())));
	}

	@Override
	public boolean a(ai tag) {
		return BagBundle.getTag2().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(BagBundle.getTag2(), istream);
	}

	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		ad ad = (ad) this.decoders.a(tag, istream);
		boolean debug = SettingsRecordTemplate.isDebug();
		
		BagInfo info = (BagInfo) ad.a(0);
		d data = (d) ad.a(1);
		k tag2 = (k) ad.a(2);
		a[] entries = null;
		// without the flag the whole sequence is taken as the explicit wrapper
		j item = ad;
		if (!debug || ad.a_4() == 4) {
			if (debug)
				item = ad.a(3);
			ad = (ad) ((K) item).a_4();
			if (!debug || (ad != null)) {
				entries = new a[ad.a_4()];
				for (int i = 0; i < ad.a_4(); i++) {
					entries[i] = (a) ad.a(i);
					if (!debug)
						break;
				}
			}
		}
		return new BagBundle(info, data, tag2, entries);
	}
}
