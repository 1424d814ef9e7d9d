package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.l;
import org.mozilla.jss.d.c.m;

public class RecordDecoder implements h {
	
	private X decoder;
	
	public RecordDecoder() {
		decoder = new X();
		decoder.a(new m());
	}

	@Override
	public boolean a(af tag) {
		return LinkWrapper.tag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(LinkWrapper.tag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		aa sequence = (aa)decoder.a(tag, stream);
		l content = (l)sequence.a(0);
		
		return new LinkWrapper(content);
	}

}
