package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class PairDecoder implements h {
	
	private X decoder;
	
	public PairDecoder()
	{
		decoder = new X();
		
		decoder.a( R.e() );
		decoder.a( T.d() );
	}

	@Override
	public boolean a(af tag) {
		return Pair.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Pair.getTag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{
		aa sequence = (aa)decoder.a(tag, stream);

		R left = (R)sequence.a(0);
		T right = (T)sequence.a(1);

		return new Pair(left, right);
	}

}
