/*
 * Extends DecodeState by putting a VersionedRecord header in front of the inherited
 * AlgorithmIdentifier, BIT_STRING and Certificate records, and writes the four parts as a DER
 * SEQUENCE. The inherited record list is again written under explicit [0] only when non-empty.
 * getTemplate2 returns a CrlCodec, while the inherited static getTemplate still returns the
 * BaseRecordTemplate, which reads no header.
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
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class ExtendedRecord extends DecodeState implements ASN1Value {

	static final Tag TAG2 = SEQUENCE.TAG;
	private VersionedRecord header;

	private static final CrlCodec TEMPLATE2 = new CrlCodec();

	public void setHeader(VersionedRecord header) {
		this.header = header;
	}

	public VersionedRecord getHeader() {
		return this.header;
	}

	public ExtendedRecord(VersionedRecord header, AlgorithmIdentifier principal,
			BIT_STRING issuer) {
		super(principal, issuer);
		this.header = header;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG2, ostream);
	}

	/**
	 * Replaces the inherited encoder so that the header comes first. A decoder must read the parts
	 * in the order header, principal, issuer, records.
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(this.header);
		seq.addElement(this.principal);
		seq.addElement(this.issuer);

		SEQUENCE v = this.records;
		if (mode == 0) {
			if (v.size() > 0) {
				seq.addElement(new EXPLICIT(new Tag(0L), this.records));
			}
			v = seq;
		}
		v.encode(tag, ostream);
	}

	@Override
	public Tag getTag() {
		return TAG2;
	}

	public static ASN1Template getTemplate2() {
		return TEMPLATE2;
	}

}
