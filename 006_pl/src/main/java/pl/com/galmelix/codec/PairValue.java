/*
 * Pairs a BOOLEAN flag with an optional INTEGER and encodes them as a SEQUENCE built fresh on each
 * encode call. The flag is written only when true and the integer only when not null, so a false
 * flag with no value encodes as an empty SEQUENCE. Reading it back is left to the shared
 * PairTemplate from getTemplate.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class PairValue implements ASN1Value {

	public BOOLEAN getFlag() {
		return flag;
	}

	public void setFlag(BOOLEAN flag) {
		this.flag = flag;
	}

	public INTEGER getValue() {
		return value;
	}

	public void setValue(INTEGER value) {
		this.value = value;
	}

	public PairValue(boolean flagValue, int theid) {
		flag = new BOOLEAN(flagValue);
		value = new INTEGER(value);
	}

	/**
	 * Sets the flag to false and leaves the value null, which encodes as an empty SEQUENCE.
	 */
	public PairValue() {
		flag = new BOOLEAN(false);
	}

	/**
	 * encode calls toBoolean on the flag, so the flag passed to this and the two-argument
	 * constructor must not be null when encode runs.
	 */
	public PairValue(BOOLEAN flag) {
		this.flag = flag;
	}

	public PairValue(BOOLEAN flag, INTEGER asn1Value) {
		this.flag = flag;
		value = asn1Value;
	}

	static final Tag tag = SEQUENCE.TAG;

	private BOOLEAN flag;

	private INTEGER value;

	public void encode( OutputStream ostream)
			throws IOException {

		encode( tag, ostream);
	}

	/**
	 * Encoder method.
	 */
	public void encode( Tag asn1Class,
			OutputStream ostream) throws IOException {

		SEQUENCE imsi;

		imsi = new SEQUENCE();

		// the flag is only written when it is set
		if (flag.toBoolean())
			imsi.addElement(flag);

		if (value != null)
			imsi.addElement( value);

		imsi.encode( asn1Class, ostream);
	}

	public Tag getTag() {
		return tag;
	}

	
	/**
	 * Template used to decode this value.
	 */
	static private final PairTemplate template = new PairTemplate();

	public static PairTemplate getTemplate() {
		return template;
	}

}
