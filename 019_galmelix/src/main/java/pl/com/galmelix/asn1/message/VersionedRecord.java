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
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.d.a.f;

/**
 * The signers list is created empty and setSigners rejects null, so it is never null.
 */
public class VersionedRecord implements j {

	static final gc TAG = bc.e;
	/**
	 * Public and reassignable, and shared by every new record and by the template's default.
	 * TEMPLATE must stay declared below this line. Otherwise the template is built while this is
	 * still null.
	 */
	public static uc DEFAULT_VERSION = new uc(0L);
	private uc version = DEFAULT_VERSION;
	private e subject;
	private lc timestamp;
	private bc attributes;
	private bc signers;

	private static final VersionedRecordTemplate TEMPLATE = new VersionedRecordTemplate();

	public void setVersion(uc version) {
		this.version = version;
	}

	public uc getVersion() {
		return version;
	}

	public void setSubject(e subject) {
		this.subject = subject;
	}

	public e getSubject() {
		return this.subject;
	}

	public void setTimestamp(lc timestamp) {
		this.timestamp = timestamp;
	}

	public lc getTimestamp() {
		return this.timestamp;
	}

	public void setAttributes(bc attributes) {
		this.attributes = attributes;
	}

	public bc getAttributes() {
		return this.attributes;
	}

	/**
	 * With mode 0 this is true when at least one signer is held.
	 */
	public boolean hasSigners() {
		int size;
		int mode = DecodeState.mode;
		size = this.signers.a_3();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public bc getSigners() {
		return this.signers;
	}

	public boolean containsType(rb type) {
		return (findSigner(type) != null);
	}

	/**
	 * Returns the first signer whose a_3() equals type, or null if none matches or the list is
	 * empty.
	 */
	public f findSigner(rb type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.signers.a_3();
		for (i = 0; i < size; i++) {
			f item = (f) this.signers.a(i);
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

	public void setSigners(bc items) {
		requireNonNull(items);
		this.signers = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addSigner(f item) {
		this.signers.a(item);
	}

	/**
	 * The version starts as DEFAULT_VERSION.
	 */
	public VersionedRecord(e subject, lc timestamp, bc attributes) {
		super();
		this.subject = subject;
		this.timestamp = timestamp;
		this.attributes = attributes;
		this.signers = new bc();
	}

	public static VersionedRecordTemplate getTemplate() {
		return TEMPLATE;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Order: subject under tag 1, then timestamp, attributes, and the signers under tag 1 only
	 * when non-empty. VersionedRecordTemplate reads the same positions.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		bc seq = new bc();
		// Tag 1 matches the first subject alternative registered in VersionedRecordTemplate.
		seq.a(new ib(new gc(1L), subject));
		seq.a(this.timestamp);
		seq.a(this.attributes);

		bc v = this.signers;
		if (mode == 0) {
			if (v.a_3() > 0) {
				seq.a(new ib(new gc(1L), this.signers));
			}
			v = seq;
		}
		v.a(tag, ostream);
	}

	public gc a() {
		return TAG;
	}

}
