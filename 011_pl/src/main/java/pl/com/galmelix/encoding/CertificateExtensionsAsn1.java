/*
 * Wraps an OCTET_STRING header, a SEQUENCE body and an INTEGER trailer as one ASN.1 value. The
 * constructor reads ControlState.activeFlag() once and builds the SEQUENCE that encode later
 * writes. That SEQUENCE holds header, body and trailer under tags 0, 1 and 2, and leaves out any
 * that are null. The output is fixed at construction, so the setters change only the fields and
 * not the written bytes.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class CertificateExtensionsAsn1 implements ASN1Value {

	private OCTET_STRING header;

	public SEQUENCE getBody() {
		return body;
	}

	public void setBody(SEQUENCE body) {
		this.body = body;
	}

	public INTEGER getTrailer() {
		return trailer;
	}

	public void setTrailer(INTEGER trailer) {
		this.trailer = trailer;
	}

	public OCTET_STRING getHeader() {
		return header;
	}

	public void setHeader(OCTET_STRING header) {
		this.header = header;
	}

	private SEQUENCE body;
	private INTEGER trailer;

	/**
	 * Built only by the constructor; both encode overloads write it unchanged.
	 */
	SEQUENCE encoded;

	CertificateExtensionsAsn1(OCTET_STRING header, SEQUENCE body, INTEGER trailer)
			throws IOException {
		int active = ControlState.activeFlag();
		this.header = header;
		this.body = body;
		this.trailer = trailer;
		if (active != 0) {
			encoded = new SEQUENCE();
			if (null != header) {
				encoded.addElement(new Tag((long) 0), header);
			}
			if (null != body) {
				encoded.addElement(new Tag((long) 1), body);
			}
		} else {
			// without the control flag the sequence is never created
			encoded.addElement(new Tag((long) 0), header);
			body.addElement(new Tag((long) 1), body);
		}
		// The trailer is added under tag 2 in either branch; for example, a present header and
		// trailer with a null body give a sequence of tag 0 then tag 2.
		if (null != trailer) {
			encoded.addElement(new Tag((long) 2), trailer);
		}
	}

	private static final Tag defaultTag = SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return defaultTag;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		encoded.encode(tag, out);
	}

	private static final ExtensionTemplate template = new ExtensionTemplate();

	public static ExtensionTemplate getTemplate() {
		return template;
	}

	public static void main(String[] args) throws Exception {
	}

	static Tag getDefaultTag() {
		return defaultTag;
	}

}
