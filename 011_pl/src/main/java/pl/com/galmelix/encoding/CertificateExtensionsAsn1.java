package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;

public class CertificateExtensionsAsn1 implements ASN1Value {

	private V header;

	public ad getBody() {
		return body;
	}

	public void setBody(ad body) {
		this.body = body;
	}

	public ay getTrailer() {
		return trailer;
	}

	public void setTrailer(ay trailer) {
		this.trailer = trailer;
	}

	public V getHeader() {
		return header;
	}

	public void setHeader(V header) {
		this.header = header;
	}

	private ad body;
	private ay trailer;

	ad encoded;

	CertificateExtensionsAsn1(V header, ad body, ay trailer)
			throws IOException {
		int active = ControlState.activeFlag();
		this.header = header;
		this.body = body;
		this.trailer = trailer;
		if (active != 0) {
			encoded = new ad();
			if (null != header) {
				encoded.a(new Tag((long) 0), header);
			}
			if (null != body) {
				encoded.a(new Tag((long) 1), body);
			}
		} else {
			// without the control flag the sequence is never created
			encoded.a(new Tag((long) 0), header);
			body.a(new Tag((long) 1), body);
		}
		if (null != trailer) {
			encoded.a(new Tag((long) 2), trailer);
		}
	}

	private static final Tag defaultTag = ad.e;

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
