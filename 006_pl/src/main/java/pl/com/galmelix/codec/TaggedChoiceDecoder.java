package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

/**
 * Decoder for TaggedChoice that accepts the tags of either time type.
 */
public class TaggedChoiceDecoder implements org.mozilla.jss.asn1.h {

	private org.mozilla.jss.asn1.r decoder;

	public TaggedChoiceDecoder() {
		decoder = new org.mozilla.jss.asn1.r();
		decoder.a(org.mozilla.jss.asn1.ao
				.a_5());
		decoder.a(org.mozilla.jss.asn1.an
				.a_5());
	}

	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return decoder.a(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream thisinputstream)
			throws IOException, InvalidBERException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.q cho = (org.mozilla.jss.asn1.q) decoder
				.a(thisinputstream);
		org.mozilla.jss.asn1.ai tag = cho.a_3();
		if ((markers != null)
				&& tag.equals(org.mozilla.jss.asn1.ao.c)) {
			return new TaggedChoice(0, cho.a_4());
		} else if ((markers == null) ? tag.equals(org.mozilla.jss.asn1.ao.c)
				: tag.equals(org.mozilla.jss.asn1.an.c)) {
			return new TaggedChoice(1, cho.a_4());
		}
		// An unmatched tag gives null.
		return null;
		} catch (java.io.IOException e) {
		throw
		  (e);
		}
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag,
			InputStream thisinputstream) throws IOException,
			InvalidBERException {
		// The outer tag is ignored; the tag found in the stream decides which alternative is
		// decoded.
		return a(thisinputstream);
	}
	
}
