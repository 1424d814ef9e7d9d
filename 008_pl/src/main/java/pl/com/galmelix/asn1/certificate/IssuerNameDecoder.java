package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.cert.d;

public class IssuerNameDecoder implements h {
	private Z template;

	public IssuerNameDecoder() {
		this.template = new Z();
		this.template.a(
				new K(new ah(0L), new O()),
				new J(new ah(0L), new ax(0L)));
		this.template.b(new K(new ah(1L), new f()));
		this.template.a(
				new Y(new RevokedEntriesDecoder()));
		this.template.b(new K(new ah(2L), new Y(new d())));
	}

	public boolean tagMatch(ah tag) {
		return IssuerName.tag.equals(tag);
	}

	public i decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(IssuerName.tag, ins);
	}

	public i decode(ah implicitTag, InputStream ins) throws InvalidBERException,
			IOException {
		String label = ReasonedEntryDecoder.getLabel();
		ac seq = (ac) this.template.decode(implicitTag, ins);

		// without a label the explicit wrappers are taken as they are, not unwrapped
		ax version = IssuerName.tagValue();
		J versionValue = (J) seq.a(0);
		if (label == null)
			version = (ax) (i) versionValue;
		else if (versionValue != null)
			version = (ax) versionValue.a();

		e sn = null;
		J snValue = (J) seq.a(1);
		if (label == null)
			sn = (e) (i) snValue;
		else if (snValue != null)
			sn = (e) snValue.a();

		J cl = (J) seq.a(3);
		ac cls = null;
		if (label == null) {
			// only checked here, the value is not kept
			cls = (ac) (i) cl;
			cls = null;
		} else if (cl != null)
			cls = (ac) cl.a();

		return new IssuerName(version, sn, (ac) seq.a(2), cls);
	}
}
