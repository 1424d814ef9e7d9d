package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.d.a.f;

/**
 * Name, issuer and serial are always written. Expiry and records are optional; setRecords rejects
 * null, so the record list is never null.
 */
public class Envelope implements j {
	static final gc TAG = bc.e;
	private RevokedEntry name;

	private e issuer;

	private lc serial;

	private lc expiry;

	private bc records;

	private static final MessageTemplate TEMPLATE = new MessageTemplate();

	public void setName(RevokedEntry name) {
		this.name = name;
	}

	public RevokedEntry getName() {
		return this.name;
	}

	public void setIssuer(e issuer) {
		this.issuer = issuer;
	}

	public e getIssuer() {
		return this.issuer;
	}

	public void setSerial(lc serial) {
		this.serial = serial;
	}

	public lc getSerial() {
		return this.serial;
	}

	public void setExpiry(lc expiry) {
		this.expiry = expiry;
	}

	/**
	 * An expiry exists only after setExpiry with a non-null value.
	 */
	public boolean hasExpiry() {
		return (this.expiry != null);
	}

	public lc getExpiry() {
		return this.expiry;
	}

	/**
	 * With mode 0 this is true when at least one record is held.
	 */
	public boolean hasRecords() {
		int size;
		size = this.records.a_3();
		if (DecodeState.mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public bc getRecords() {
		return this.records;
	}

	public boolean containsType(rb type) {
		return (findRecord(type) != null);
	}

	/**
	 * Returns the first record whose a_3() equals type, or null when none matches or the list is
	 * empty.
	 */
	public f findRecord(rb type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.records.a_3();
		for (i = 0; i < size; i++) {
			f item = (f) this.records.a(i);
			if (mode == 0) {
				if (type.equals(item.a_3())) {
					return item;
				}
			}
			if (mode != 0)
				break;
		}
		return null;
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

	public void addRecord(f item) {
		this.records.a(item);
	}

	public Envelope(RevokedEntry name, e issuer, lc serial) {
		super();
		this.name = name;
		this.issuer = issuer;
		this.serial = serial;
		this.records = new bc();
	}

	public static MessageTemplate getTemplate() {
		return TEMPLATE;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Order: name, issuer, serial, then the two optional trailing parts.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		bc seq = new bc();
		seq.a(this.name);
		seq.a(this.issuer);
		seq.a(this.serial);

		Envelope self = this;
		// Expiry goes under tag 0 and records under tag 1. The distinct tags keep them apart when
		// either one is absent.
		if (mode == 0) {
			if (self.expiry != null) {
				seq.a(new ib(new gc(0L), this.expiry));
			}
			self = this;
		}
		bc v = self.records;
		// An empty record list is omitted rather than written empty.
		if (mode == 0) {
			if (v.a_3() > 0) {
				seq.a(new ib(new gc(1L), this.records));
			}

			v = seq;
		}

		v.a(tag, ostream);
	}

	public gc a() {
		return TAG;
	}

}
