package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.o;

public class FlaggedValue implements ASN1Value {

	static final Tag defaultTag = ad.e;

	private o flag;

	public o getFlag() {
		return flag;
	}

	public void setFlag(o flag) {
		this.flag = flag;
	}

	public ay getValue() {
		return value;
	}

	public void setValue(ay value) {
		this.value = value;
	}

	private ay value;

	public FlaggedValue(boolean trustedKey, int i) {
		flag = new o(trustedKey);
		value = new ay(value);
	}

	public FlaggedValue() {
		flag = new o(false);
	}

	public FlaggedValue(o t) {
		flag = t;
	}

	public FlaggedValue(o t, ay value) {
		flag = t;
		this.value = value;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		int skip = ControlState.skipFlag();
		ad sequence = new ad();
		FlaggedValue self = this;
		// the flag is only written when it is set and the control flag is cleared
		if (skip == 0 && self.flag.a_4()) {
			sequence.a(flag);
		}
		if (null != value) {
			sequence.a(value);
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
