/*
 * Holds an AlgorithmIdentifier, a BIT_STRING and a list of Certificate records, encodes them as a
 * DER SEQUENCE, and is rebuilt by BaseRecordTemplate. Classes across this package read the public
 * static mode field to choose their encode and decode paths, so changing it affects every instance
 * in every thread at once. ExtendedRecord extends this class and reuses its protected fields.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class DecodeState implements ASN1Value {
	static final Tag TAG = SEQUENCE.TAG;
	protected AlgorithmIdentifier principal;
	protected BIT_STRING issuer;
	protected SEQUENCE records;

	private static final BaseRecordTemplate TEMPLATE = new BaseRecordTemplate();
	/**
	 * Defaults to 0 as a static int, and every mode check in this package compares it against 0.
	 */
	public static int mode;

	public void setPrincipal(AlgorithmIdentifier principal) {
		this.principal = principal;
	}

	public AlgorithmIdentifier getPrincipal() {
		return this.principal;
	}

	public void setIssuer(BIT_STRING issuer) {
		this.issuer = issuer;
	}

	public BIT_STRING getIssuer() {
		return this.issuer;
	}

	/**
	 * With mode 0 any non-empty list gives true, so 2 records become 1.
	 */
	public boolean hasRecords() {
		int size;
		size = this.records.size();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public SEQUENCE getRecords() {
		return this.records;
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

	public void addRecord(Certificate record) {
		this.records.addElement(record);
	}

	/**
	 * The record list starts empty, so hasRecords and encode can use it before any call to
	 * setRecords.
	 */
	public DecodeState(AlgorithmIdentifier principal, BIT_STRING issuer) {
		super();
		this.principal = principal;
		this.issuer = issuer;

		this.records = new SEQUENCE();
	}

	public static ASN1Template getTemplate() {
		return TEMPLATE;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(this.principal);
		seq.addElement(this.issuer);

		// With mode 0, the [0] records element is written only when the list is non-empty, which
		// mirrors the optional element that BaseRecordTemplate reads.
		SEQUENCE v = this.records;
		if (mode == 0) {
			if (v.size() > 0) {
				seq.addElement(new EXPLICIT(new Tag(0L), this.records));
			}
			v = seq;
		}
		v.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}
}
