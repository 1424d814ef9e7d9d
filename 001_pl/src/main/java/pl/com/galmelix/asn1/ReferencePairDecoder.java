package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;

public class ReferencePairDecoder implements org.mozilla.jss.asn1.h {

private org.mozilla.jss.asn1.X registry =
        new org.mozilla.jss.asn1.X();

public ReferencePairDecoder() {
    registry.a(R.e());
    registry.a(e.d());
}

@Override
public boolean a(af tag) {
    return ReferencePair.getTag().equals(tag);
}

@Override
public j a(InputStream istream) throws InvalidBERException, IOException {
	return a(ReferencePair.getTag(), istream);
}

@Override
public j a(af tag, InputStream istream) throws InvalidBERException,
		IOException {
    aa sequence = (aa)registry.a(tag, istream);
	return new ReferencePair((R)sequence.a(0), (e)sequence.a(1));
	}

}
