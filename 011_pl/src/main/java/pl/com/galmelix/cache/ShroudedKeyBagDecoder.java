package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class ShroudedKeyBagDecoder implements h {

	
	private aa decoders;
	
	public ShroudedKeyBagDecoder() {
		this.decoders = new aa();
		decoders.a(d.c());
		decoders.a(V.d());
		decoders.a(V.d());
		decoders.a(ay.d());
	}

	
	@Override
	public boolean a(ai tag) {
		return ShroudedKeyBag.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(ShroudedKeyBag.getTag(), istream);
	}

	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
	IOException {
		ad ad = (ad) this.decoders.a(tag, istream);
		return new ShroudedKeyBag((d) ad.a(0), (V) ad.a(1), (V) ad.a(2), (ay)ad.a(3));
	}

}
