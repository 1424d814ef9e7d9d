/*
 * Holds an octet string, a sequence and an integer, and the constructor packs whichever are
 * non-null into a SEQUENCE under context tags 0, 1 and 2. Encoding writes that prebuilt sequence,
 * so the setters change what the getters return but not the encoded output.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class CertExtensionAsn1 implements ASN1Value {

	private OCTET_STRING header;

	private INTEGER extraField;

	private SEQUENCE body;

	/**
	 * Built once by the constructor and never rebuilt, and both encode methods write it as it
	 * stands.
	 */
	SEQUENCE envelope;

	public org.mozilla.jss.asn1.SEQUENCE getBody() {
		return body;
	}

	public void setBody(org.mozilla.jss.asn1.SEQUENCE body) {
		this.body = body;
	}

	public INTEGER getExtraField() {
		return extraField;
	}

	public void setExtraField(org.mozilla.jss.asn1.INTEGER extraField) {
		this.extraField = extraField;
	}

	public OCTET_STRING getHeader() {
		return header;
	}

	public void setHeader(OCTET_STRING header) {
		this.header = header;
	}

	CertExtensionAsn1(OCTET_STRING header, SEQUENCE body, INTEGER extraField)
			throws IOException {
		super();

		this.header = header;
		this.body = body;
		this.extraField = extraField;

		envelope = new SEQUENCE();
		// Null fields are skipped, so with all three null the result encodes as an empty SEQUENCE.
		if (header != null) {
			envelope.addElement(new Tag(0L), header);
		}
		if (body != null) {
			envelope.addElement(new Tag(1L), body);
		}
		if (extraField != null) {
			envelope.addElement(new Tag(2L), extraField);
		}

	}

	private static final Tag sequenceType = SEQUENCE.TAG;

	public Tag getTag() {
		return sequenceType;
	}

	public void encode(OutputStream ostrm) throws IOException {
		encode(sequenceType, ostrm);
	}

	/**
	 * The given tag replaces the universal SEQUENCE tag on the envelope, so a caller can embed
	 * this value under an implicit tag.
	 */
	public void encode(Tag mustHaveThisTag,
			OutputStream ostrm) throws IOException {
		envelope.encode(mustHaveThisTag, ostrm);
	}

	private static final CertExtensionDecoder factory = new CertExtensionDecoder();

	public static CertExtensionDecoder getFactory() {
		return factory;
	}

	public static void main(String[] args) throws Exception {
	}

	static Tag getSequenceType() {
		return sequenceType;
	}

}
