package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.o;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.asn1.zb;
import org.mozilla.jss.d.a.f;

public class TbsCertListDecoder implements h {
	ac decoders = new ac();

	public TbsCertListDecoder() {
		decoders.a(yc.d());
		decoders.a(tb.e());
		decoders.a(NamedValue.getHolder());
		decoders.a(yc.d());
		decoders.a(nc.a_5());
		decoders.b(ExtensionList.getDecoder());
		decoders.a(o.b(), TbsCertList.getFalseFlag());
		decoders.b(yc.d());
		decoders.b(new lb(new ic(0L), e.d()));
		zb revokedEntries = new zb(f.d());
		decoders.b(new ic(1L), revokedEntries);
	}

	public boolean a(ic tag) {
		return TbsCertList.sequenceTag.equals(tag);
	}

	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		return a(TbsCertList.sequenceTag, ins);
	}

	public j a(ic tag, InputStream ins)
			throws InvalidBERException, IOException {
		boolean hook = CertificateUtils.skipChecks;

		dc content = (dc) decoders.a(tag, ins);
		TbsCertList tbsCertList = new TbsCertList((tb) content.a(1), (NamedValue) content.a(2), (yc) content.a(3),
				(nc) content.a(4));
		tbsCertList.setVersion((yc) content.a(0));

		j field = content.a(5);
		if (!hook) {
			if (field != null) {
				tbsCertList.setCrlExtensions((ExtensionList) content.a(5));
			}
			tbsCertList.setCriticalFlag((o)content.a(6));
			field = content.a(7);
		}
		if (!hook) {
			if (field != null) {
				tbsCertList.setNextUpdate((yc)content.a(7));
			}
			field = content.a(8);
		}
		if (!hook) {
			if (field != null) {
				tbsCertList.setExtensionSet((e) ((kb) content
						.a(8)).a_4());
			}
			field = content.a(9);
		}
		if (field != null) {
			tbsCertList.setRevokedEntries((dc) content
					.a(9));
		}
		return tbsCertList;
	}
}
