package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.jb;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.b;

/**
 * Always yields a plain DecodeState, never an ExtendedRecord.
 */
public class BaseRecordTemplate implements h {
	yb builder;

	public BaseRecordTemplate() {
		this.builder = new yb();

		this.builder.a(b.c());
		this.builder.a(k.f());
		xb versionGroup = new xb(a.e());
		// Optional; it matches the tag 0 that DecodeState uses when writing non-empty records.
		this.builder.b(new jb(new gc(0L), versionGroup));
	}

	public boolean a(gc tag) {
		return DecodeState.TAG.equals(tag);
	}

	public j a(InputStream istream) throws InvalidBERException,
			IOException {
		return a(DecodeState.TAG, istream);
	}

	/**
	 * Position 0 is read as the principal and position 1 as the issuer.
	 */
	public j a(gc implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		bc seq = (bc) this.builder.a(implicitTag, istream);

		DecodeState elem = new DecodeState(
				(b) seq.a(0),
				(k) seq.a(1));

		j obj = (j) seq.a(2);
		int mode = DecodeState.mode;
		// With mode 0 an absent position 2 returns the state with its empty record list.
		if (mode == 0) {
			if (obj != null) {
				obj = (j) seq.a(2);
			} else {
				return elem;
			}
		}
		elem.setRecords((bc) ((ib) obj)
				.a_3());

		return elem;
	}

}
