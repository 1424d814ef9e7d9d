package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

public class TripleRecordDecoder  implements org.mozilla.jss.asn1.h {

	
	
	
	
	private org.mozilla.jss.asn1.X registry =
	new org.mozilla.jss.asn1.X();
	public TripleRecordDecoder() {
	    registry.a(Wrapper2.getEmpty());
	    registry.a(org.mozilla.jss.asn1.ar.d());
	    registry.a(org.mozilla.jss.asn1.ar.d());
	}
	
	@Override
	public boolean a(af tag) {
		return TripleRecord.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(TripleRecord.getTag(), istream);
	}

	@Override
	public j a(af tag, InputStream istream) throws InvalidBERException,
			IOException {
	    aa sequence = (aa)registry.a(tag, istream);
		return new TripleRecord((Wrapper2)sequence.a(0), (org.mozilla.jss.asn1.ar)sequence.a(1),
				(org.mozilla.jss.asn1.ar)sequence.a(2));
		}

}
