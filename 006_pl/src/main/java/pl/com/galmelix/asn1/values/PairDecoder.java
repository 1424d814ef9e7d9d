package pl.com.galmelix.asn1.values;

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
import org.mozilla.jss.d.c.d;

/**
 * Decodes the SEQUENCE written by PairValue: key, value, then an optional explicitly tagged
 * signature set under context tag 0.
 */
public class PairDecoder implements h {
	private aa templates;
	
	public PairDecoder() {
		templates = new aa();
		
		templates.a(d.c());
		templates.a(k.f());
		templates.b(new L(new ai(0L), new Z(new org.mozilla.jss.d.a.b())));
	}

	@Override
	public boolean a(ai tag) {
		return PairValue.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(PairValue.getTag(), stream);
	}

	@Override
	public j a(ai tag, InputStream stream) throws InvalidBERException,
			IOException {
		// The flag is read before parsing, so the value used is the one in force when decoding
		// started.
		boolean notInitialized = FlagDecoder.isNotInitialized();
		ad seq = (ad)templates.a(tag, stream);
		ad signatures = null;
		// Index 2 is null when the optional tagged element was absent.
		j item = seq.a(2);
		// without the flag the element is taken as it is, not unwrapped
		if (!notInitialized) {
			signatures = (ad)item;
		} else if (item != null) {
			signatures = (ad)((K)seq.a(2)).a_4();
		}
		// Order of the fields follows the template order set in the constructor.
		d key = (d)seq.a(0);
		return new PairValue(key, (k)seq.a(1), signatures);
	}
}
