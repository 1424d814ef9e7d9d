package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class ThreeFieldSequence implements j {

	static final ai sequenceType = ad.d;

	private ay fieldOne;

	private ay fieldTwo;

	private ay fieldThree;

	public void a(OutputStream oStream) throws IOException {
		a(sequenceType, oStream);
	}

	public void a(ai mustHaveTag, OutputStream ostrm)
			throws IOException {

		ad dataOut = new ad();
		if (fieldOne != null) {
			dataOut.a(fieldOne);
		}
		if (fieldTwo != null) {
			dataOut.a(new ai(0L), fieldTwo);
		}
		if (fieldThree != null) {
			dataOut.a(new ai(1L), fieldThree);
		}

		dataOut.a(mustHaveTag, ostrm);
	}

	public ai a_3() {
		return sequenceType;
	}

	public ay getFieldThree() {
		return fieldThree;
	}

	public void setFieldThree(ay thirdField) {
		this.fieldThree = thirdField;
	}

	public ay getFieldTwo() {
		return fieldTwo;
	}

	public void setFieldTwo(ay fieldTwo) {
		this.fieldTwo = fieldTwo;
	}

	public ay getFieldOne() {
		return fieldOne;
	}

	public void setFieldOne(ay field) {
		this.fieldOne = field;
	}

	private static final SequenceDecoder decoder = new SequenceDecoder();

	public static SequenceDecoder getDecoder() {
		return decoder;
	}
}
