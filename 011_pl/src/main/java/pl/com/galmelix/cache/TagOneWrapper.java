/*
 * Wraps a Name as an entry that reports tag number 1, and encodes it as the Name's own encoding.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TagOneWrapper implements Entry {
	private org.mozilla.jss.pkix.primitive.Name value = null;

	public TagOneWrapper(org.mozilla.jss.pkix.primitive.Name value) {
		this.value = value;
	}

	@Override
	public Tag getTag() {
		// Reports tag 1, while getDefaultTag gives the SEQUENCE tag that decoders match against.
		return Tag.get(1L);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The tag argument is ignored, so the output is always the Name's own encoding.
		value.encode(ostream);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		value.encode(ostream);
	}

	public org.mozilla.jss.pkix.primitive.Name getValue() {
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
	static Tag getDefaultTag() {
		return tag;
	}

	private static final Tag tag = SEQUENCE.TAG;
	private static final CacheRootTemplate decoder = new CacheRootTemplate();
}
