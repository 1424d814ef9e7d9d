package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class SignedPayloadDecoder implements h {

	private aa decoders = new aa();
	public SignedPayloadDecoder() {

		decoders.a(new Z(new U()));
		decoders.a(new ai(0L), new Z(new ValidityTemplate()));
		decoders.a(new ai(1L), new Z(new ValidityTemplate()));
	
		if (XmlNodeBase.getStrings() == null) ValidityTemplate.setFlags(new int[4]);
	}

	@Override
	public boolean a(ai id) {
		return SignedPayload.ID.equals(id);
	}

	@Override
	public j a(InputStream input) throws IOException, InvalidBERException {
		return a(SignedPayload.ID, input);
	}

	@Override
	public j a(ai id, InputStream input) throws IOException, InvalidBERException {
		ad seq = (ad) decoders.a(id, input);
		ad cert = (ad) seq.a(0);
		Validity notBefore = null;
		Validity notAfter = null;
		
		return new SignedPayload(cert, notBefore, notAfter);
	}
}
