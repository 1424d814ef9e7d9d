package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.jb;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.ub;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.f;
import org.mozilla.jss.d.c.m;

import pl.com.galmelix.xml.BaseElement;

public class VersionedRecordTemplate implements h {

	yb builder;

	/**
	 * Positions: 0 version, 1 subject choice, 2 timestamp, 3 attribute list, 4 optional signers.
	 * The casts in a() depend on this order.
	 */
	public VersionedRecordTemplate() {
		this.builder = new yb();

		// Under tag 0. DEFAULT_VERSION is used when absent.
		jb version = ib.a(new gc(0L), uc.d());
		ib def = new ib(new gc(0L), VersionedRecord.DEFAULT_VERSION);
		this.builder.a(version, def);

		// The subject may arrive under tag 1 or tag 2.
		gb signers = fb.b();
		signers.a(new jb(new gc(1L), new m()));
		signers.a(new jb(new gc(2L), new ub()));
		this.builder.a(signers);

		this.builder.a(lc.a_4());

		// Each attribute list element is decoded as an Envelope.
		this.builder.a(new xb(Envelope.getTemplate()));

		// Tag 1 is reused here. It stays unambiguous because it appears at a different position
		// from the subject.
		xb seqof = new xb(f.d());
		this.builder.b(new jb(new gc(1L), seqof));
	}

	public j a(InputStream istream) throws IOException,
			InvalidBERException {
		return a(VersionedRecord.TAG, istream);
	}

	public j a(gc implicitTag, InputStream istream) throws IOException,
			InvalidBERException {
		int mode = DecodeState.mode;
		bc seq = (bc) this.builder.a(implicitTag, istream);

		// The subject is unwrapped from the decoded choice.
		VersionedRecord elem = new VersionedRecord(
				(e) ((fb) seq.a(1)).a_3(),
				(lc) seq.a(2), (bc) seq.a(3));

		j obj = seq.a(0);
		if (mode == 0) {
			if (obj != null) {
				elem.setVersion((uc) ((ib) seq.a(0)).a_3());
			}
			obj = seq.a(4);
		}
		// With mode 0 an absent position 4 keeps the empty signer list from the constructor.
		if (mode == 0) {
			if (obj != null) {
				obj = seq.a(4);
				elem.setSigners((bc) ((ib) obj).a_3());
			}
		} else {
			elem.setSigners((bc) ((ib) obj).a_3());
		}
		if (mode != 0) {
			BaseElement.counter++;
		}
		return elem;
	}

	public boolean a(gc tag) {
		return VersionedRecord.TAG.equals(tag);
	}

}
