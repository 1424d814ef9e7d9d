package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ValueWrapperDecoder implements h {

	
	private aa decoders;
	
	public ValueWrapperDecoder() {
		this.decoders = new aa();
		decoders.a(new W());
	}

	@Override
	public boolean a(ai tag) {
		return ValueWrapper.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(ValueWrapper.getTag(), istream);
	}

	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		ad ad = (ad) this.decoders.a(tag, istream);
		V value = (V) ad.a(0);
		return new ValueWrapper(value);
	}
}
