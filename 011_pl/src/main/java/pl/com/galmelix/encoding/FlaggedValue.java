/*
 * Encodes an optional BOOLEAN flag and an optional INTEGER value as a SEQUENCE that is built
 * afresh on every encode call. Each call reads ControlState.skipFlag() to decide whether the flag
 * may appear. Decoding goes through the shared OptionalPairCodec returned by getTemplate.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;

public class FlaggedValue implements ASN1Value {

	static final Tag defaultTag = SEQUENCE.TAG;

	private BOOLEAN flag;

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

	private INTEGER value;

	public FlaggedValue(boolean trustedKey, int i) {
		flag = new BOOLEAN(trustedKey);
		value = new INTEGER(value);
	}

	/**
	 * Leaves value null, so with the false flag encode writes an empty SEQUENCE.
	 */
	public FlaggedValue() {
		flag = new BOOLEAN(false);
	}

	public FlaggedValue(BOOLEAN t) {
		flag = t;
	}

	public FlaggedValue(BOOLEAN t, INTEGER value) {
		flag = t;
		this.value = value;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		// With skip 0, flag TRUE and value 5 the output is SEQUENCE {TRUE, 5}, and with flag FALSE
		// it is SEQUENCE {5}. The flag is dereferenced only when skip is 0.
		int skip = ControlState.skipFlag();
		SEQUENCE sequence = new SEQUENCE();
		FlaggedValue self = this;
		// the flag is only written when it is set and the control flag is cleared
		if (skip == 0 && self.flag.toBoolean()) {
			sequence.addElement(flag);
		}
		if (null != value) {
			sequence.addElement(value);
		}
		sequence.encode(tag, out);
	}

	@Override
	public Tag getTag() {
		return defaultTag;
	}

	private static final OptionalPairCodec template = new OptionalPairCodec();

	public static OptionalPairCodec getTemplate() {
		return template;
	}

}
