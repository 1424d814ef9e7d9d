package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.b;

/**
 * Principal, issuer and an optional record list. The list is created empty and setRecords rejects
 * null, so it is never null.
 */
public class DecodeState implements j {
	static final gc TAG = bc.e;
	protected b principal;
	protected k issuer;
	protected bc records;

	private static final BaseRecordTemplate TEMPLATE = new BaseRecordTemplate();
	/**
	 * Shared by every class in this package and read at each call. Changing it alters encoding,
	 * decoding and the has* checks for all instances at once.
	 */
	public static int mode;

	public void setPrincipal(b principal) {
		this.principal = principal;
	}

	public b getPrincipal() {
		return this.principal;
	}

	public void setIssuer(k issuer) {
		this.issuer = issuer;
	}

	public k getIssuer() {
		return this.issuer;
	}

	/**
	 * With mode 0 this is true when at least one record is held.
	 */
	public boolean hasRecords() {
		int size;
		size = this.records.a_3();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public bc getRecords() {
		return this.records;
	}

	public void setRecords(bc items) {
		requireNonNull(items);
		this.records = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addRecord(a record) {
		this.records.a(record);
	}

	public DecodeState(b principal, k issuer) {
		super();
		this.principal = principal;
		this.issuer = issuer;

		this.records = new bc();
	}

	public static h getTemplate() {
		return TEMPLATE;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Writes principal, issuer, then records under tag 0 only when the list is non-empty.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		bc seq = new bc();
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

	public gc a() {
		return TAG;
	}
}
