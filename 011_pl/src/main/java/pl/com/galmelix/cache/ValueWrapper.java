package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ValueWrapper implements Entry {
	private V value = null;

	public ValueWrapper(V value) {
		this.value = value;
	}

	@Override
	public ai a_3() {
		return ai.a(2L);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		value.a(ostream);
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		value.a(ostream);
	}

	public V getValue() {
		return value;
	}

	/**
	 * @return the decoder
	 */
	public static ValueWrapperDecoder getDecoder() {
		return decoder;
	}

	/**
	 * @return the tag
	 */
	static ai getTag() {
		return tag;
	}
	
	private static final ai tag = ad.d;
	private static final ValueWrapperDecoder decoder = new ValueWrapperDecoder();

}
