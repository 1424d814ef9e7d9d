package pl.com.galmelix.asn1;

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
import org.mozilla.jss.d.a.b;
import org.mozilla.jss.d.c.d;

public class EntryCodec implements h {

	private aa registry;

	public EntryCodec() {
		this.registry = new aa();
		this.registry.a(d.c());
		this.registry.a(k.f());
		this.registry.b(new L(new ai(0L), new Z(new b())));
	}
	
	@Override
	public boolean a(ai tag) {
		return Entry.getTag().equals(tag);
	}

	@Override
	public j a(InputStream in) throws InvalidBERException, IOException {
		return a(Entry.getTag(), in);
	}

	@SuppressWarnings("unchecked")
	@Override
	public j a(ai tag, InputStream in) throws InvalidBERException, IOException {
		ad decoded = (ad)registry.a(tag, in);
		ad items = decoded.a(2) == null ? null : (ad) ((K)decoded.a(2)).a_4();
		
		return new Entry((d)decoded.a(0), (k)decoded.a(1), items);
	}
}
