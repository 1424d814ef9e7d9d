/*
 * Decodes a CHOICE of UTCTime or GeneralizedTime with a JSS CHOICE template and wraps the result
 * in a TaggedChoice, passing selector 0 or 1. Which selector a tag gets depends on whether
 * ChoiceTemplate2.getKeys() returns null, and any unmatched case returns null.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class TaggedChoiceDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private org.mozilla.jss.asn1.CHOICE.Template decoder;

	public TaggedChoiceDecoder() {
		decoder = new org.mozilla.jss.asn1.CHOICE.Template();
		decoder.addElement(org.mozilla.jss.asn1.UTCTime
				.getTemplate());
		decoder.addElement(org.mozilla.jss.asn1.GeneralizedTime
				.getTemplate());
	}

	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return decoder.tagMatch(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream thisinputstream)
			throws IOException, InvalidBERException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.CHOICE cho = (org.mozilla.jss.asn1.CHOICE) decoder
				.decode(thisinputstream);
		org.mozilla.jss.asn1.Tag tag = cho.getTag();
		// With non-null markers, UTCTime maps to selector 0 and GeneralizedTime to selector 1.
		// With null markers, a GeneralizedTime input falls through to return null.
		if ((markers != null)
				&& tag.equals(org.mozilla.jss.asn1.UTCTime.TAG)) {
			return new TaggedChoice(0, cho.getValue());
		} else if ((markers == null) ? tag.equals(org.mozilla.jss.asn1.UTCTime.TAG)
				: tag.equals(org.mozilla.jss.asn1.GeneralizedTime.TAG)) {
			return new TaggedChoice(1, cho.getValue());
		}
		return null;
		} catch (java.io.IOException e) {
		throw
		  (e);
		}
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,
			InputStream thisinputstream) throws IOException,
			InvalidBERException {
		// Skips the tag check that ChoiceDecoder makes, and reads the alternative's own tag from
		// the stream.
		return decode(thisinputstream);
	}
	
}
