package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * An OCSP response envelope as {@link ReasonedEntryDecoder} reads it: the response status
 * ({@link CrlReason}) and, optionally, the typed response bytes ({@link NamedValue}) under an
 * explicit [0] tag.
 */
public class BasicOCSPResponse implements ASN1Value {

	private static final Tag tag = SEQUENCE.TAG;

	private static final ReasonedEntryDecoder decoder = new ReasonedEntryDecoder();

	private final CrlReason reason;

	private final NamedValue namedValue;

	private final SEQUENCE encoder = new SEQUENCE();

	public BasicOCSPResponse(CrlReason reason, NamedValue namedValue) {
		this.reason = reason;
		this.namedValue = namedValue;
		// The encoded content is fixed here, status first and then the tagged bytes. A null
		// namedValue leaves the [0] element out rather than writing it empty.
		encoder.addElement(reason);
		if (namedValue != null) {
			encoder.addElement(new EXPLICIT(new Tag(0), namedValue));
		}
	}

	public CrlReason getReason() {
		return reason;
	}

	public NamedValue getNamedValue() {
		return namedValue;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The given tag replaces the SEQUENCE tag on output, so a parent can apply an implicit
		// tag; the content stays as built in the constructor.
		encoder.encode(tag, ostream);
	}

	public byte[] getEncodedBytes() {
		return org.mozilla.jss.asn1.ASN1Util.encode(this);
	}

	/**
	 * getTemplate and getDecoder both return this one shared decoder.
	 */
	public static ReasonedEntryDecoder getTemplate() {
		return decoder;
	}

	public static ReasonedEntryDecoder getDecoder() {
		return decoder;
	}

	static Tag getTagValue() {
		return tag;
	}
}
