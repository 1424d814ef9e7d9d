package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.yc;

public class SignedPair implements j {
	private dc entries;
	private yc algorithm;
	private dc encoding;
	static ic sequenceTag = dc.e;
	private static Attributes2 helper = new Attributes2();

	public SignedPair(dc blocks, yc alg) {
		if (blocks != null && alg != null) {
			encoding = new dc();
			entries = blocks;
			encoding.a(blocks);
			algorithm = alg;
			encoding.a(alg);
			return;
		}
		throw new IllegalArgumentException();
	}

	public dc getEntries() {
		return entries;
	}

	public yc getAlgorithm() {
		return algorithm;
	}

	public Envelope[] getItems() {
		boolean lock = CertificateUtils.skipChecks;
		Envelope[] out = new Envelope[entries.a_4()];
		int i = 0;
		while (i < out.length) {
			if (lock)
				return out;
			out[i] = (Envelope) entries.a(i);
			i++;
			if (lock)
				break;
		}
		return out;
	}

	public ic a_3() {
		return sequenceTag;
	}

	public void a(OutputStream outs) throws IOException {
		a(sequenceTag, outs);
	}

	public void a(ic tag, OutputStream outs)
			throws IOException {
		encoding.a(tag, outs);
	}

	public static Attributes2 getHelper() {
		return helper;
	}
}
