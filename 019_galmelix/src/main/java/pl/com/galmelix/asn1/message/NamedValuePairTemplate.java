package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.yb;

/**
 * Both positions are read unconditionally, so the pair decodes only when both name and value are
 * present.
 */
public class NamedValuePairTemplate implements h {
	yb builder;

	public NamedValuePairTemplate() {
		this.builder = new yb();
		this.builder.a(rb.e());
		this.builder.b(tb.d());
	}

	public boolean a(gc tag) {
		return NamedValuePair.TAG.equals(tag);
	}

	public j a(InputStream istream) throws InvalidBERException,
			IOException {
		return a(NamedValuePair.TAG, istream);
	}

	public j a(gc implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		// The casts rely on the registration order set in the constructor.
		bc seq = (bc) this.builder.a(implicitTag, istream);
		return new NamedValuePair((rb) seq.a(0),
				(tb) seq.a(1));
	}
}
