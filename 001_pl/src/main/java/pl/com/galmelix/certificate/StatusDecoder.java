package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.as;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class StatusDecoder implements h {

	@Override
	public boolean a(af tag) {
		return Status.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Status.getTag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		as value = (as) new O().a(tag, stream);
		return new Status( value.a_4() );
	}

}
