package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.d;

public class SignedDataDecoder implements h {

	public SignedDataDecoder() {
		this.template = new Z();
		this.template.a(SignedData2.getDecoder());
		this.template.a(d.c());
		this.template.a(j.f());
		this.template.b(new K(new ah(0L),
				new Y(Certificate.getTemplate())));
	}

	public boolean tagMatch(ah tag) {
		return OCSPResponse.getDefaultTag().equals(tag);
	}

	public i decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(OCSPResponse.getDefaultTag(), istream);
	}

	public i decode(ah implicitTag, InputStream istream) throws InvalidBERException,
		IOException {

		ac seq = (ac) this.template.decode(implicitTag, istream);
		SignedData2 signedData = (SignedData2) seq.a(0);
		d contentInfoOID = (d)seq.a(1);
		String label = ReasonedEntryDecoder.getLabel();
		j contentData = (j)seq.a(2);

		Certificate[] certificates = null;
		if((label == null) || (seq.a() == 4)) {

			// without a label the sequence itself is taken as the wrapper
			J oc = (J) ((label == null) ? (i) seq : seq.a(3));
			ac certs = (ac)oc.a();
			if((label == null) || (certs != null)) {

				certificates = new Certificate[certs.a()];
				for(int i = 0; i < certs.a(); i++) {
					certificates[i] = (Certificate)certs.a(i);
					if(label == null)
						break;
				}
			}
		}

		return new OCSPResponse(signedData, contentInfoOID, contentData, certificates);
	}

	private Z template;
}
