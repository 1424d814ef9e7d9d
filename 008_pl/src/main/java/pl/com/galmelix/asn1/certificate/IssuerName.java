package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The request body as {@link IssuerNameDecoder} reads it: a version (explicit [0], 0 when
 * absent), the requestor's name (explicit [1], optional), the list of {@link RevokedEntries}
 * and the request extensions (explicit [2], optional).
 */
public class IssuerName implements ASN1Value {

	static final Tag tag = SEQUENCE.TAG;

	private static final IssuerNameDecoder decoder = new IssuerNameDecoder();

	private final INTEGER version;

	private final ANY requestorName;

	private final SEQUENCE entries;

	private final SEQUENCE extensions;

	private final SEQUENCE encoder = new SEQUENCE();

	public IssuerName(INTEGER version, ANY requestorName, SEQUENCE entries, SEQUENCE extensions) {
		this.version = version;
		this.requestorName = requestorName;
		this.entries = entries;
		this.extensions = extensions;
		// Version 0 is the default and is left out of the encoding, so a null version and version
		// 0 give the same bytes. INTEGER compares by value here.
		if (version != null && !version.equals(tagValue())) {
			encoder.addElement(new EXPLICIT(new Tag(0), version));
		}
		if (requestorName != null) {
			encoder.addElement(new EXPLICIT(new Tag(1), requestorName));
		}
		// entries is the one element always added; the tagged elements around it appear only when
		// they are set.
		encoder.addElement(entries);
		if (extensions != null) {
			encoder.addElement(new EXPLICIT(new Tag(2), extensions));
		}
	}

	public INTEGER getVersion() {
		return version;
	}

	public ANY getRequestorName() {
		return requestorName;
	}

	public SEQUENCE getEntries() {
		return entries;
	}

	public SEQUENCE getExtensions() {
		return extensions;
	}

	/** The version a request carries when it names none. */
	static INTEGER tagValue() {
		// A new INTEGER on each call, so callers must compare it by value, not by identity.
		return new INTEGER(0);
	}

	public static IssuerNameDecoder getTemplate() {
		return decoder;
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
		encoder.encode(tag, ostream);
	}
}
