package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class CertExtensionAsn1 implements j {

	private V header;

	private ay extraField;

	private ad body;

	ad envelope;

	public org.mozilla.jss.asn1.ad getBody() {
		return body;
	}

	public void setBody(org.mozilla.jss.asn1.ad body) {
		this.body = body;
	}

	public ay getExtraField() {
		return extraField;
	}

	public void setExtraField(org.mozilla.jss.asn1.ay extraField) {
		this.extraField = extraField;
	}

	public V getHeader() {
		return header;
	}

	public void setHeader(V header) {
		this.header = header;
	}

	CertExtensionAsn1(V header, ad body, ay extraField)
			throws IOException {
		super();

		this.header = header;
		this.body = body;
		this.extraField = extraField;

		envelope = new ad();
		if (header != null) {
			envelope.a(new ai(0L), header);
		}
		if (body != null) {
			envelope.a(new ai(1L), body);
		}
		if (extraField != null) {
			envelope.a(new ai(2L), extraField);
		}

	}

	private static final ai sequenceType = ad.d;

	public ai a_3() {
		return sequenceType;
	}

	public void a(OutputStream ostrm) throws IOException {
		a(sequenceType, ostrm);
	}

	public void a(ai mustHaveThisTag,
			OutputStream ostrm) throws IOException {
		envelope.a(mustHaveThisTag, ostrm);
	}

	private static final CertExtensionDecoder factory = new CertExtensionDecoder();

	public static CertExtensionDecoder getFactory() {
		return factory;
	}

	public static void main(String[] args) throws Exception {
	}

	static ai getSequenceType() {
		return sequenceType;
	}

}
