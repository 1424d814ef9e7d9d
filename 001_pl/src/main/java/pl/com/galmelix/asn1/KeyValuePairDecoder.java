package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class KeyValuePairDecoder  implements org.mozilla.jss.asn1.h {

	
	
	
	
	private org.mozilla.jss.asn1.X registry =
	new org.mozilla.jss.asn1.X();
	public KeyValuePairDecoder() {
	    registry.a(d.c());
	    registry.a(org.mozilla.jss.asn1.T.d());
	}
	
	@Override
	public boolean a(af tag) {
		return KeyValuePair.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(KeyValuePair.getTag(), istream);
	}

	@Override
	public j a(af tag, InputStream istream) throws InvalidBERException,
			IOException {
	    aa sequence = (aa)registry.a(tag, istream);
		return new KeyValuePair((d)sequence.a(0), (T)sequence.a(1));
		}

}
