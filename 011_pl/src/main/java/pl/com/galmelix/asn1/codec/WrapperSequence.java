package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class WrapperSequence implements j {
	
	private ad builder;
	private T tag;
	private WrapperChoice body;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public WrapperSequence(T tag, WrapperChoice body) {
		builder = new ad();
		builder.a(tag);
		builder.a(body);
		this.tag = tag;
		this.body = body;
	}

	/**
	 * @return Returns the tag.
	 */
	public T getTag() {
		return tag;
	}

	public WrapperChoice getBody() {
		return body;
	}

	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		builder.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		builder.a(tag, ostream);

	}


	/** The DER tag for <code>WrapperSequence</code>. */
	private static final ai TAG = ad.d;

	static ai getSequenceTag() {
		return TAG;
	}
	
	private static final WrapperSequenceDecoder DECODER = new WrapperSequenceDecoder();
	public static WrapperSequenceDecoder getDecoder() {
		return DECODER;
	}

}
