package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.c.c;

public class ExtensionDecoder implements h {
	ac decoders = new ac();

	public ExtensionDecoder() {
		decoders.a(ExtensionType.getDecoder());
		decoders.b(c.f());
	}

	public boolean a(ic tag) {
		return Container.TAG.equals(tag);
	}

	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		return a(Container.TAG, ins);
	}

	public j a(ic tag, InputStream ins)
			throws InvalidBERException, IOException {
		dc content = (dc) decoders.a(tag, ins);
		ExtensionType type = (ExtensionType) content.a(0);
		Container ext = new Container(type);
		int code = type.getValue().intValue();
		if (!CertificateUtils.skipChecks) {
			if (code == 0) {
				ext.setBody((c) content.a(1));
				return ext;
			}
			code = type.getValue().intValue();
		}
		if (code == 1) {
			ext.setBody((c) content.a(1));
		}
		return ext;
	}
}
