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

public class ResponseDecoder implements org.mozilla.jss.asn1.h {

	private aa template = null;
	{
		template = new aa();
		template.a(VersionField.getCodec());
		template.a(org.mozilla.jss.d.c.d.c());
		template.a(org.mozilla.jss.asn1.k.f());
		template.b(new L(new ai(0L), new Z(org.mozilla.jss.d.a.a.f())));

	}

	@Override
	public boolean a(ai tag) {
		return ParsedMessage.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException,
			IOException {
		return a(ParsedMessage.getTag(), istream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream istream)
			throws InvalidBERException, IOException {

		final ad seq = (ad) template.a(tag, istream);

		VersionField version = (VersionField) seq.a(0);
		org.mozilla.jss.d.c.d responderId = (org.mozilla.jss.d.c.d) seq.a(1);
		org.mozilla.jss.asn1.k producedAt = (org.mozilla.jss.asn1.k) seq.a(2);
		org.mozilla.jss.d.a.a[] certificates = null;

		// the optional tagged sequence is only present as a fourth element
		if (seq.a_4() == 4) {
			K explicit = (K) seq.a(3);
			if (explicit != null) {
				ad certificateSeq = (ad) explicit.a_4();
				if (certificateSeq != null) {
					certificates = new org.mozilla.jss.d.a.a[certificateSeq.a_4()];
					for (int i = 0; i < certificateSeq.a_4(); i++) {
						certificates[i] = (org.mozilla.jss.d.a.a) certificateSeq.a(i);
					}
				}
			}
		}

		return new ParsedMessage(version, responderId, producedAt, certificates);
	}

}
