package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class EnvelopeDecoder2 implements h {

	private X registry;
	
	public EnvelopeDecoder2(){
		registry = new X();
		registry.b(new af(0L), T.d());
		registry.b(new af(1L), new W(TaggedChoice2.getTemplate()));
		registry.b(new af(2L), ar.d());
	}

	@Override
	public boolean a(af tag) {
		return AuthorityKeyIdExtension.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream)
			throws InvalidBERException, IOException {
		return a(AuthorityKeyIdExtension.getTag(), istream);
	}

	@Override
	public j a(af tag, InputStream istream)
			throws InvalidBERException, IOException {
		aa sequence = (aa)registry.a(tag, istream);
		T header = (T)sequence.a(0);
		aa body = (aa)sequence.a(1);
		ar trailer = (ar)sequence.a(2);
		return new AuthorityKeyIdExtension(header, body, trailer);
	}
}
