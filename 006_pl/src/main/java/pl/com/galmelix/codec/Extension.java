/*
 * Holds up to three INTEGER values and writes them as a SEQUENCE: the first untagged, the second
 * under context tag [0] and the third under [1], with any null field left out. The sequence is
 * rebuilt from the current fields on every encode call, so a setter takes effect on the next
 * encoding. Reading the same layout back is done by the shared SequenceDecoder from getDecoder,
 * which fills a new Extension through the setters.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class Extension implements ASN1Value {

	/**
	 * The universal SEQUENCE tag, used by the one-argument encode and by SequenceDecoder for tag
	 * matching and default decoding.
	 */
	static final Tag tag = SEQUENCE.TAG;

	private INTEGER primaryValue;

	private INTEGER secondaryValue;

	private INTEGER tertiaryValue;

	/**
	 * @return the tertiaryValue
	 */
	public INTEGER getTertiaryValue() {
		return tertiaryValue;
	}

	/**
	 * @param tertiaryValue
	 *            the tertiaryValue to set
	 */
	public void setTertiaryValue(INTEGER tertiaryValue) {
		this.tertiaryValue = tertiaryValue;
	}

	/**
	 * @return the secondaryValue
	 */
	public INTEGER getSecondaryValue() {
		return secondaryValue;
	}

	/**
	 * @param secondaryValue
	 *            the secondaryValue to set
	 */
	public void setSecondaryValue(INTEGER secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	/**
	 * @return the primaryValue
	 */
	public INTEGER getPrimaryValue() {
		return primaryValue;
	}

	/**
	 * @param primaryValue
	 *            the primaryValue to set
	 */
	public void setPrimaryValue(INTEGER primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void encode(OutputStream ostream)
			throws IOException {
		encode( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	public void encode( Tag asn1Class,
			OutputStream ostream) throws IOException {

		// A fresh SEQUENCE per call, so no encoded state is kept between encodings.
		SEQUENCE imsi;

		imsi = new SEQUENCE();

		// The first value keeps its universal INTEGER tag, while the other two are told apart from
		// it and from each other by their context tags, so any of the three may be absent.
		if (primaryValue != null)
			imsi.addElement(primaryValue);

		if (secondaryValue != null)
			imsi.addElement(
					new Tag(0L), secondaryValue);

		if (tertiaryValue != null)
			imsi.addElement(
					new Tag(1L), tertiaryValue);

		imsi.encode( asn1Class, ostream);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	/**
	 * Decoder for this value.
	 */
	static private final SequenceDecoder decoder = new SequenceDecoder();

	public static SequenceDecoder getDecoder() {

		return decoder;

	}

}
