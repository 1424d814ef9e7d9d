package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class KeyPairInfoTemplate 
	implements org.mozilla.jss.asn1.h
{
	org.mozilla.jss.asn1.aa template = new org.mozilla.jss.asn1.aa();
	public KeyPairInfoTemplate() {
		this.template.b(org.mozilla.jss.asn1.o.b());
		this.template.b(org.mozilla.jss.asn1.ay.d());
		
	}
	@Override
	public boolean a(ai tag) {
		return KeyPairInfo.TAG.equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException,
			IOException {
		return a(KeyPairInfo.TAG, stream);
	}

	@Override
	public j a(ai tag, InputStream stream)
			throws InvalidBERException, IOException {
		ad seq = (ad) template.a(tag, stream);
		KeyPairInfo kpi = new KeyPairInfo();
		if(seq.a(0) != null)
			kpi.set((org.mozilla.jss.asn1.o) seq.a(0));
		if(seq.a(1) != null)
			kpi.set((org.mozilla.jss.asn1.ay) seq.a(1));
		
		return kpi;
	}
}
