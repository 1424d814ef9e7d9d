/*
 * Wraps one value that is either an OCTET STRING or a ResultSequence, picked by its tag, and
 * delegates tag and encoding to it; TypeRegistry produces these when decoding.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.ResultSequence;

public class ChoiceWrapper implements ASN1Value {
	public ChoiceWrapper(ASN1Value value) {
		// Other tags throw; a SEQUENCE-tagged value that is not a ResultSequence throws
		// ClassCastException.
		if (value.getTag().equals(OCTET_STRING.TAG))
			primary = (OCTET_STRING) value;
		else if (value.getTag().equals(SEQUENCE.TAG))
			fallback = (ResultSequence) value;
		else
			throw new IllegalArgumentException();
	}

	public Tag getTag() {
		return getValue().getTag();
	}

	public void encode(OutputStream outputstream)
			throws IOException {
		getValue().encode(outputstream);
	}

	/**
	 * The tag is ignored: the held alternative always encodes with its own tag.
	 */
	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		encode(outputstream);
	}

	public ASN1Value getValue() {
		if (primary == null)
			return fallback;
		else
			return primary;
	}

	public static TypeRegistry getFactory() {
		return factory;
	}

	private OCTET_STRING primary;
	private ResultSequence fallback;
	private static final TypeRegistry factory = new TypeRegistry();
}
