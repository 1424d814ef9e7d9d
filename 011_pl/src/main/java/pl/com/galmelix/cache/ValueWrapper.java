/*
 * Wraps an OCTET STRING as an entry that reports tag number 2. It writes the octet string's own
 * encoding and ignores any tag passed to encode.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ValueWrapper implements Entry {
	private OCTET_STRING value = null;

	public ValueWrapper(OCTET_STRING value) {
		this.value = value;
	}

	@Override
	public Tag getTag() {
		return Tag.get(2L);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		value.encode(ostream);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		value.encode(ostream);
	}

	public OCTET_STRING getValue() {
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
	static Tag getDefaultTag() {
		return tag;
	}
	
	/**
	 * SEQUENCE default tag that ValueWrapperDecoder matches, which is separate from the tag 2 that
	 * getTag reports.
	 */
	private static final Tag tag = SEQUENCE.TAG;
	private static final ValueWrapperDecoder decoder = new ValueWrapperDecoder();

}
