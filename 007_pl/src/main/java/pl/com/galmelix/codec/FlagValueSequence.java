package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.o;

public class FlagValueSequence implements j {

	static final ai sequenceType = ad.d;

	private o flag;

	private ay value;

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

	public FlagValueSequence(boolean flag, int i) {
		this.flag = new o(flag);
		this.value = new ay(value);
	}

	public FlagValueSequence() {
		this.flag = new o(false);
	}

	public FlagValueSequence(o flag) {
		this.flag = flag;
	}

	public FlagValueSequence(o flag, ay value) {
		this.flag = flag;
		this.value = value;
	}

	public void a(OutputStream oStream) throws IOException {
		a(sequenceType, oStream);
	}

	public void a(ai mustHaveTag, OutputStream ostrm)
			throws IOException {

		ad dataOut = new ad();
		if (flag.a_4()) {
			dataOut.a(flag);
		}
		if (value != null) {
			dataOut.a(value);
		}

		dataOut.a(mustHaveTag, ostrm);
	}

	public ai a_3() {
		return sequenceType;
	}

	private static final FlagValueDecoder factory = new FlagValueDecoder();

	public static FlagValueDecoder getFactory() {
		return factory;
	}

}
