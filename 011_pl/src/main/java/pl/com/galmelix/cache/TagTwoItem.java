/*
 * A choice item with no content that encodes as a NULL under tag number 2. Its decoder is matched
 * through the SEQUENCE default tag instead.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TagTwoItem implements TaggedChoice {

	private static final Tag tag = SEQUENCE.TAG;
	
	private static final TagTwoDecoder decoder = new TagTwoDecoder();
	
	
	public TagTwoItem() {
	}

	
	@Override
	public Tag getTag() {
		return Tag.get(2L);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// Both encode methods write NULL under tag 2, whatever tag is passed in.
		NULL.getInstance().encode(getTag(), ostream);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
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
	static Tag getDefaultTag() {
		return tag;
	}
	
	
}
