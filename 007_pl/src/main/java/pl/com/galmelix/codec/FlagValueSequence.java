/*
 * Pairs a BOOLEAN flag with an optional INTEGER and encodes them as a SEQUENCE, writing the flag
 * only when true and the integer only when set. A shared FlagValueDecoder instance is exposed
 * through getFactory.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class FlagValueSequence implements ASN1Value {

	static final Tag sequenceType = SEQUENCE.TAG;

	private BOOLEAN flag;

	private INTEGER value;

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

	public FlagValueSequence(boolean flag, int i) {
		this.flag = new BOOLEAN(flag);
		this.value = new INTEGER(value);
	}

	public FlagValueSequence() {
		this.flag = new BOOLEAN(false);
	}

	/**
	 * The flag must be non-null before encode runs, since encode reads its value.
	 */
	public FlagValueSequence(BOOLEAN flag) {
		this.flag = flag;
	}

	public FlagValueSequence(BOOLEAN flag, INTEGER value) {
		this.flag = flag;
		this.value = value;
	}

	public void encode(OutputStream oStream) throws IOException {
		encode(sequenceType, oStream);
	}

	public void encode(Tag mustHaveTag, OutputStream ostrm)
			throws IOException {

		SEQUENCE dataOut = new SEQUENCE();
		// A false flag is left out: true with value 7 gives SEQUENCE { TRUE, 7 }, false with value
		// 7 gives SEQUENCE { 7 }, and the no-arg form gives an empty SEQUENCE.
		if (flag.toBoolean()) {
			dataOut.addElement(flag);
		}
		if (value != null) {
			dataOut.addElement(value);
		}

		dataOut.encode(mustHaveTag, ostrm);
	}

	public Tag getTag() {
		return sequenceType;
	}

	private static final FlagValueDecoder factory = new FlagValueDecoder();

	public static FlagValueDecoder getFactory() {
		return factory;
	}

}
