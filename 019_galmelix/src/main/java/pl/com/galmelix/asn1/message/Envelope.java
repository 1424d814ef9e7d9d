/*
 * Holds a RevokedEntry, an ANY, a GeneralizedTime serial, an optional GeneralizedTime expiry and a
 * list of Extension records, and writes them as a DER SEQUENCE. encode puts the three required
 * fields first. It then adds the expiry under explicit [0] when set and the records under explicit
 * [1] when the list is non-empty, so absent optional parts are left out. getTemplate returns a
 * MessageTemplate, and VersionedRecordTemplate decodes a SEQUENCE OF values through it. The record
 * helpers and encode branch on the shared DecodeState.mode, and the behaviour described here is
 * for mode 0.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Extension;

public class Envelope implements ASN1Value {
	static final Tag TAG = SEQUENCE.TAG;
	private RevokedEntry name;

	private ANY issuer;

	private GeneralizedTime serial;

	/**
	 * Optional. When it is null, no [0] element is written and hasExpiry returns false.
	 */
	private GeneralizedTime expiry;

	private SEQUENCE records;

	private static final MessageTemplate TEMPLATE = new MessageTemplate();

	public void setName(RevokedEntry name) {
		this.name = name;
	}

	public RevokedEntry getName() {
		return this.name;
	}

	public void setIssuer(ANY issuer) {
		this.issuer = issuer;
	}

	public ANY getIssuer() {
		return this.issuer;
	}

	public void setSerial(GeneralizedTime serial) {
		this.serial = serial;
	}

	public GeneralizedTime getSerial() {
		return this.serial;
	}

	public void setExpiry(GeneralizedTime expiry) {
		this.expiry = expiry;
	}

	public boolean hasExpiry() {
		return (this.expiry != null);
	}

	public GeneralizedTime getExpiry() {
		return this.expiry;
	}

	/**
	 * With mode 0, a list of 4 records maps to 1 and returns true, and an empty list maps to 0 and
	 * returns false.
	 */
	public boolean hasRecords() {
		int size;
		size = this.records.size();
		if (DecodeState.mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public SEQUENCE getRecords() {
		return this.records;
	}

	public boolean containsType(OBJECT_IDENTIFIER type) {
		return (findRecord(type) != null);
	}

	/**
	 * Returns the first Extension whose extnId equals type, or null for an empty list or no match.
	 * Every element is cast to Extension.
	 */
	public Extension findRecord(OBJECT_IDENTIFIER type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.records.size();
		for (i = 0; i < size; i++) {
			Extension item = (Extension) this.records.elementAt(i);
			if (mode == 0) {
				if (type.equals(item.getExtnId())) {
					return item;
				}
			}
			if (mode != 0)
				break;
		}
		return null;
	}

	public void setRecords(SEQUENCE items) {
		requireNonNull(items);
		this.records = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addRecord(Extension item) {
		this.records.addElement(item);
	}

	/**
	 * expiry stays null and records start empty, so encode emits only the three required fields
	 * until more are set.
	 */
	public Envelope(RevokedEntry name, ANY issuer, GeneralizedTime serial) {
		super();
		this.name = name;
		this.issuer = issuer;
		this.serial = serial;
		this.records = new SEQUENCE();
	}

	public static MessageTemplate getTemplate() {
		return TEMPLATE;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(this.name);
		seq.addElement(this.issuer);
		seq.addElement(this.serial);

		// The two optional parts use distinct tags, [0] for expiry and [1] for records, so a
		// reader can tell which one is present when only one is written.
		Envelope self = this;
		if (mode == 0) {
			if (self.expiry != null) {
				seq.addElement(new EXPLICIT(new Tag(0L), this.expiry));
			}
			self = this;
		}
		SEQUENCE v = self.records;
		if (mode == 0) {
			if (v.size() > 0) {
				seq.addElement(new EXPLICIT(new Tag(1L), this.records));
			}

			v = seq;
		}

		v.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}

}
