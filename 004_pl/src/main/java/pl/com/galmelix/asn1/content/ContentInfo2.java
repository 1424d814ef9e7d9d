package pl.com.galmelix.asn1.content;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;

public class ContentInfo2 implements org.mozilla.jss.asn1.i {

	private static final ContentInfoDecoder decoder = new ContentInfoDecoder();
	public static ContentInfoDecoder getDecoder() {
		return decoder;
	}

	static final ah contentTag = org.mozilla.jss.asn1.ac.e;
	private S content;
	private e extra;

	public S getContent() {
		return content;
	}
	public void setContent(S content) {
		this.content = content;
	}
	public e getExtra() {
		return extra;
	}

	public void setExtra(e extra) {
		this.extra = extra;
	}
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(contentTag, ostream);
	}

	@Override
	public void encode(org.mozilla.jss.asn1.ah t, OutputStream ostream) throws IOException {
		boolean b = DumpingDecoder.isEnabled();
		org.mozilla.jss.asn1.ac seq = new org.mozilla.jss.asn1.ac();

		if (!b && content != null)
			seq.a(content);
		if (extra != null)
			seq.a(extra);
		seq.encode(t, ostream);
	}

	@Override
	public org.mozilla.jss.asn1.ah getTag() {
		return contentTag;
	}
}
