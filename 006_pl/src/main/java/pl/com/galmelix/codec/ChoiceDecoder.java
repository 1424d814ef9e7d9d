package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

/**
 * Decodes a CHOICE between a universal SEQUENCE and a context tag 0 alternative, and wraps either
 * one in a SignerIdentifier.
 */
public class ChoiceDecoder implements org.mozilla.jss.asn1.h {

	private org.mozilla.jss.asn1.r decoder;

	public ChoiceDecoder() {
		decoder = new org.mozilla.jss.asn1.r();
		decoder.a(org.mozilla.jss.c.o
				.c());
		decoder.a(new org.mozilla.jss.asn1.ai(
				0L), org.mozilla.jss.asn1.V.d());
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
				&& tag.equals(org.mozilla.jss.asn1.ad.d)) {
			return new SignerIdentifier(
					(org.mozilla.jss.c.o) cho.a_4());
		} else if ((markers == null) ? tag.equals(org.mozilla.jss.asn1.ad.d)
				: tag.equals(org.mozilla.jss.asn1.ai.a(0L))) {
			return new SignerIdentifier((org.mozilla.jss.asn1.V) cho
					.a_4());
		}
		// Any other decoded tag gives null, not an exception.
		return null;
		} catch (java.io.IOException e) {
		throw
		  (e);
		}
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag,
			InputStream thisinputstream) throws java.io.IOException,
			InvalidBERException {
		// Checks that the given tag is one of the choice's alternatives before the content is
		// decoded.
		org.mozilla.jss.util.f.a(a(tag));
		return a(thisinputstream);
	}
	
}
