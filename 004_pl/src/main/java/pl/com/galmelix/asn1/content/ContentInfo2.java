package pl.com.galmelix.asn1.content;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;

public class ContentInfo2 implements ASN1Value {

	private static final ContentInfoDecoder decoder = new ContentInfoDecoder();
	public static ContentInfoDecoder getDecoder() {
		return decoder;
	}

	static final Tag contentTag = SEQUENCE.TAG;
	private OBJECT_IDENTIFIER content;
	private ANY extra;

	public OBJECT_IDENTIFIER getContent() {
		return content;
	}
	public void setContent(OBJECT_IDENTIFIER content) {
		this.content = content;
	}
	public ANY getExtra() {
		return extra;
	}

	public void setExtra(ANY extra) {
		this.extra = extra;
	}
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(contentTag, ostream);
	}

	@Override
	public void encode(Tag t, OutputStream ostream) throws IOException {
		boolean b = DumpingDecoder.isEnabled();
		SEQUENCE seq = new SEQUENCE();

		if (!b && content != null)
			seq.addElement(content);
		if (extra != null)
			seq.addElement(extra);
		seq.encode(t, ostream);
	}

	@Override
	public Tag getTag() {
		return contentTag;
	}
}
