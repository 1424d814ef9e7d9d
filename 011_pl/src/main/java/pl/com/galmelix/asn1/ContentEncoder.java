package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.az;

public class ContentEncoder implements Encodable {

	private static final ai tag = ad.e;
	private static final TicketCodec defaults = new TicketCodec();
	private an content;
	private az extra;

	public az getExtra() {
		return extra;
	}

	public void setExtra(az extra) {
		this.extra = extra;
	}

	public ContentEncoder(an content) {
		this.content = content;
	}

	@Override
	public ai a_3() {
		return ai.a(1L);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		int myIndent = ValueDecoder.getConfig() == null ? -1 : 0;
		ad content = new ad();
		if(myIndent == 0) {
			content.a(this.content);
			if(extra != null) {
				content.a(new K(new ai(0), extra));
			}
			content.a(tag, ostream);
		}
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(a_3(), ostream);
	}

	public an getContent() {
		return content;
	}

	public static TicketCodec getDefaults() {
		return defaults;
	}

	static ai getTag() {
		return tag;
	}

}
