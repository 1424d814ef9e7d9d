/*
 * Wraps an issuer name and an optional extension set as one ASN.1 SEQUENCE value. The constructor
 * fills a private SEQUENCE once, so both encode methods only pass it on. ContentRecordDecoder,
 * returned by getCodec, rebuilds instances from the same layout.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.certificate.ExtensionSet;
import pl.com.galmelix.asn1.certificate.IssuerName;

public class ContentRecord implements org.mozilla.jss.asn1.ASN1Value {

	private IssuerName owner = null;
	private ExtensionSet value = null;

	/**
	 * Holds the elements in encoding order: the owner first, then the value wrapped in explicit
	 * tag 0 when it is present.
	 */
	private SEQUENCE encoder = new SEQUENCE();

	public IssuerName getOwner() {
		return this.owner;
	}

	public ExtensionSet getValue() {
		return this.value;
	}

	public ContentRecord(IssuerName owner, ExtensionSet value) {
		encoder.addElement(this.owner = owner);
		this.value = value;
		// the value is optional and left out of the sequence when absent
		if (value == null) {
			return;
		}
		// Explicit context tag 0 matches the optional element that ContentRecordDecoder expects in
		// the second position.
		encoder.addElement(new EXPLICIT(new Tag(0L), value));
	}

	@Override
	public Tag getTag() {
		return ContentRecord.tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Uses the universal SEQUENCE tag by default; the two-argument form lets a caller put an
		// implicit tag in its place.
		encode(ContentRecord.tag, ostream);

	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		encoder.encode(tag, ostream);
	}

	public static ContentRecordDecoder getCodec() {
		return ContentRecord.codec;
	}

	static Tag getDefaultTag() {
		return ContentRecord.tag;
	}

	private static final Tag tag = SEQUENCE.TAG;
	private static final ContentRecordDecoder codec = new ContentRecordDecoder();

}
