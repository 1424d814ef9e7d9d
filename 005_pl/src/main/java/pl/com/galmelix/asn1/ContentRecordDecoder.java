package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ContentRecordDecoder implements org.mozilla.jss.asn1.h {

	private aa template = null;
	{
		template = new aa();
		template.a(OwnerInfo.getCodec());
		template.b(new L(new ai(0L), new ValueCodec()));
	}

	@Override
	public boolean a(ai tag) {
		return ContentRecord.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream istream)
			throws InvalidBERException, IOException {
		return a(ContentRecord.getTag(), istream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream istream)
			throws InvalidBERException, IOException {

		final ad seq = (ad) template.a(istream);

		return new ContentRecord((OwnerInfo) seq.a(0),
				(ValueInfo) (seq.a(1) == null ? null
						: ((K) seq.a(1))
								.a_4()));

	}

}
