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

public class ExtensionSetTemplate implements h {

	public ExtensionSetTemplate() {
		this.template = new Z();
		this.template.a(d.c());
		this.template.a(j.f());
		this.template.b(new K(new ah(0L),
				new Y(new Certificate.Template())));
	}

	public boolean tagMatch(ah tag) {
		return ExtensionSet.getDefaultTag().equals(tag);
	}

	public i decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(ExtensionSet.getDefaultTag(), ins);
	}

	public i decode(ah implicitTag, InputStream ins)
			throws InvalidBERException, IOException {

		ac seq = (ac) this.template.decode(implicitTag, ins);

		ac explsTemplate = null;
		String label = ReasonedEntryDecoder.getLabel();
		if (label == null) {
			// without a label the element is taken as it is, not unwrapped
			explsTemplate = (ac) seq.a(2);
		} else if (seq.a(2) != null) {

			J oc = (J) seq.a(2);
			i encodable = oc.a();
			explsTemplate = (ac) encodable;
		}

		return new ExtensionSet((d) seq.a(0), (j) seq.a(1),
				explsTemplate);
	}

	private Z template;
}
