package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ContentRecord implements org.mozilla.jss.asn1.j {

	private OwnerInfo owner = null;
	private ValueInfo value = null;

	private ad encoder = new ad();

	public OwnerInfo getOwner() {
		return this.owner;
	}

	public ValueInfo getValue() {
		return this.value;
	}

	public ContentRecord(OwnerInfo owner, ValueInfo value) {
		encoder.a(this.owner = owner);
		this.value = value;
		// the value is optional and left out of the sequence when absent
		if (value == null) {
			return;
		}
		encoder.a(value);
	}

	@Override
	public ai a_3() {
		return ContentRecord.tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(ContentRecord.tag, ostream);

	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		encoder.a(tag, ostream);
	}

	public static ContentRecordDecoder getCodec() {
		return ContentRecord.codec;
	}

	static ai getTag() {
		return ContentRecord.tag;
	}

	private static final ai tag = ad.e;
	private static final ContentRecordDecoder codec = new ContentRecordDecoder();

}
