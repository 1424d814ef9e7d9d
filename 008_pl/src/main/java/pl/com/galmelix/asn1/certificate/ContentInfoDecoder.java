package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

public class ContentInfoDecoder implements h {

	private Z template;

	public ContentInfoDecoder() {
		this.template = new Z();
		this.template.a(new ap());
		this.template.b(new K(new ah(0L), new P()));
	}

	public boolean tagMatch(ah tag) {
		return ContentInfo2.getSetTag().equals(tag);
	}

	public i decode(InputStream ins) throws InvalidBERException, IOException {

		return this.decode(ContentInfo2.getSetTag(), ins);
	}

	public i decode(ah implicitTag, InputStream ins)
			throws InvalidBERException, IOException {

		String label = ReasonedEntryDecoder.getLabel();
		ac seq = (ac) this.template.decode(implicitTag, ins);

		ContentInfo2 c = new ContentInfo2((am) seq.a(0));

		if ((label == null) || (seq.a(1) != null)) {
			J ev = (J) seq.a(1);

			c.setTaggedValue((ay) ev.a());
		}

		return c;
	}
}
