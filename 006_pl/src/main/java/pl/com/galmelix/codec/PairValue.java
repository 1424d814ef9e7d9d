package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.o;

public class PairValue implements j {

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

	public PairValue(boolean flag2, int theid) {
		flag = new o(flag2);
		value = new ay(value);
	}

	public PairValue() {
		flag = new o(false);
	}

	public PairValue(o flag) {
		this.flag = flag;
	}

	public PairValue(o flag, ay asn1Value) {
		this.flag = flag;
		value = asn1Value;
	}

	static final ai tag = ad.d;

	private o flag;

	private ay value;

	public void a( OutputStream ostream)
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

		// the flag is only written when it is set
		if (flag.a_4())
			imsi.a(flag);

		if (value != null)
			imsi.a( value);

		imsi.a( asn1Class, ostream);
	}

	public ai a_3() {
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
