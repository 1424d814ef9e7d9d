package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TagOneWrapper implements Entry {
	private org.mozilla.jss.d.c.l value = null;

	public TagOneWrapper(org.mozilla.jss.d.c.l value) {
		this.value = value;
	}

	@Override
	public ai a_3() {
		return ai.a(1L);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		value.a(ostream);
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		value.a(ostream);
	}

	public org.mozilla.jss.d.c.l getValue() {
		return value;
	}

	/**
	 * @return the decoder
	 */
	public static CacheRootTemplate getDecoder() {
		return decoder;
	}

	/**
	 * @return the tag
	 */
	static ai getTag() {
		return tag;
	}

	private static final ai tag = ad.d;
	private static final CacheRootTemplate decoder = new CacheRootTemplate();
}
