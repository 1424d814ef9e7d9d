/*
 * Decodes a CHOICE between an IssuerAndSerialNumber, which carries the universal SEQUENCE tag, and
 * an OCTET_STRING under context tag [0]. The decoded alternative is wrapped in a
 * pl.com.galmelix.asn1.Holder. Which tag leads to which branch depends on whether
 * ChoiceTemplate2.getKeys() returns null.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class ChoiceDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private org.mozilla.jss.asn1.CHOICE.Template decoder;

	/**
	 * The two alternatives have different tags (SEQUENCE versus context [0]), which is what lets
	 * the CHOICE template tell them apart on input.
	 */
	public ChoiceDecoder() {
		decoder = new org.mozilla.jss.asn1.CHOICE.Template();
		decoder.addElement(org.mozilla.jss.pkcs7.IssuerAndSerialNumber
				.getTemplate());
		decoder.addElement(new org.mozilla.jss.asn1.Tag(
				0L), org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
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
		// With non-null markers, SEQUENCE gives the IssuerAndSerialNumber branch and [0] gives the
		// OCTET_STRING branch. With null markers, a [0] element falls through.
		if ((markers != null)
				&& tag.equals(org.mozilla.jss.asn1.SEQUENCE.TAG)) {
			return new pl.com.galmelix.asn1.Holder(
					(org.mozilla.jss.pkcs7.IssuerAndSerialNumber) cho.getValue());
		} else if ((markers == null) ? tag.equals(org.mozilla.jss.asn1.SEQUENCE.TAG)
				: tag.equals(org.mozilla.jss.asn1.Tag.get(0L))) {
			return new pl.com.galmelix.asn1.Holder((org.mozilla.jss.asn1.OCTET_STRING) cho
					.getValue());
		}
		// An unmatched tag yields null rather than an exception, so callers must check for null.
		return null;
		} catch (java.io.IOException e) {
		throw
		  (e);
		}
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,
			InputStream thisinputstream) throws java.io.IOException,
			InvalidBERException {
		// The tag is only checked; decoding still reads the CHOICE from the stream, where the
		// alternative's own tag picks the branch.
		org.mozilla.jss.util.Assert._assert(tagMatch(tag));
		return decode(thisinputstream);
	}
	
}
