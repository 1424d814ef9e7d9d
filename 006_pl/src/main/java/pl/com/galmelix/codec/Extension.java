package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class Extension implements j {

	static final ai tag = ad.d;

	private ay primaryValue;

	private ay secondaryValue;

	private ay tertiaryValue;

	/**
	 * @return the tertiaryValue
	 */
	public ay getTertiaryValue() {
		return tertiaryValue;
	}

	/**
	 * @param tertiaryValue
	 *            the tertiaryValue to set
	 */
	public void setTertiaryValue(ay tertiaryValue) {
		this.tertiaryValue = tertiaryValue;
	}

	/**
	 * @return the secondaryValue
	 */
	public ay getSecondaryValue() {
		return secondaryValue;
	}

	/**
	 * @param secondaryValue
	 *            the secondaryValue to set
	 */
	public void setSecondaryValue(ay secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	/**
	 * @return the primaryValue
	 */
	public ay getPrimaryValue() {
		return primaryValue;
	}

	/**
	 * @param primaryValue
	 *            the primaryValue to set
	 */
	public void setPrimaryValue(ay primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void a(OutputStream ostream)
			throws IOException {
		a( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	public void a( ai asn1Class,
			OutputStream ostream) throws IOException {

		ad imsi;

		imsi = new ad();

		if (primaryValue != null)
			imsi.a(primaryValue);

		if (secondaryValue != null)
			imsi.a(
					new ai(0L), secondaryValue);

		if (tertiaryValue != null)
			imsi.a(
					new ai(1L), tertiaryValue);

		imsi.a( asn1Class, ostream);
	}

	@Override
	public ai a_3() {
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
