package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.b;

/**
 * Adds a leading header to DecodeState. The inherited getTemplate still builds a plain DecodeState
 * without it.
 */
public class ExtendedRecord extends DecodeState implements j {

	/**
	 * Same value as the inherited TAG.
	 */
	static final gc TAG2 = bc.e;
	private VersionedRecord header;

	/**
	 * getTemplate2 returns this CrlCodec.
	 */
	private static final CrlCodec TEMPLATE2 = new CrlCodec();

	public void setHeader(VersionedRecord header) {
		this.header = header;
	}

	public VersionedRecord getHeader() {
		return this.header;
	}

	public ExtendedRecord(VersionedRecord header, b principal,
			k issuer) {
		super(principal, issuer);
		this.header = header;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(TAG2, ostream);
	}

	@Override
	public void a(gc tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		bc seq = new bc();
		seq.a(this.header);
		seq.a(this.principal);
		seq.a(this.issuer);

		bc v = this.records;
		if (mode == 0) {
			if (v.a_3() > 0) {
				seq.a(new ib(new gc(0L), this.records));
			}
			v = seq;
		}
		v.a(tag, ostream);
	}

	@Override
	public gc a() {
		return TAG2;
	}

	public static h getTemplate2() {
		return TEMPLATE2;
	}

}
