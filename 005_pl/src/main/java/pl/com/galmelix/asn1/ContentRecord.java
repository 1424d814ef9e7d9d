package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ContentRecord implements org.mozilla.jss.asn1.ASN1Value {

	private OwnerInfo owner = null;
	private ValueInfo value = null;

	private SEQUENCE encoder = new SEQUENCE();

	public OwnerInfo getOwner() {
		return this.owner;
	}

	public ValueInfo getValue() {
		return this.value;
	}

	public ContentRecord(OwnerInfo owner, ValueInfo value) {
		encoder.elementAt(this.owner = owner);
		this.value = value;
		// the value is optional and left out of the sequence when absent
		if (value == null) {
			return;
		}
		encoder.elementAt(value);
	}

	@Override
	public Tag getTag() {
		return ContentRecord.tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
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
