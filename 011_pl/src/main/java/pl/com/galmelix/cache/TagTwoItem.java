package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TagTwoItem implements TaggedChoice {

	private static final ai tag = ad.d;
	
	private static final TagTwoDecoder decoder = new TagTwoDecoder();
	
	
	public TagTwoItem() {
	}

	
	@Override
	public ai a_3() {
		return ai.a(2L);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		R.a_4().a(a_3(), ostream);
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(a_3(), ostream);
	}

	/**
	 * @return the decoder
	 */
	public static TagTwoDecoder getDecoder() {
		return decoder;
	}

	/**
	 * @return the tag
	 */
	static ai getTag() {
		return tag;
	}
	
	
}
