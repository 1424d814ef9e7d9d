package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

/**
 * Holds a key, a value and an optional signature sequence, encoded together as one SEQUENCE in
 * that order.
 */
public class PairValue implements j {
	private d key;
	private k value;
	private ad elements;
	
	private ad encoder;
	
	private static final ai TAG = ad.d;
	private static final PairDecoder DECODER = new PairDecoder();
	
	public d getKey() {
		return key;
	}
	
	public k getValue() {
		return value;
	}
	
	public int size() {
		// When the flag is not set, a null signature sequence counts as zero elements.
		return FlagDecoder.isNotInitialized() && elements == null ? 0 : elements.a_4();
	}
	
	public org.mozilla.jss.d.a.a getElement(int index) {
		j element = elements;
		if (FlagDecoder.isNotInitialized()) {
			if (elements == null) {
				throw new ArrayIndexOutOfBoundsException();
			}
			element = elements.a(index);
		}
		return (org.mozilla.jss.d.a.a)element;
	}
	
	/**
	 * The encoder is filled at construction time, so later changes to these fields do not reach
	 * the encoding.
	 */
	public PairValue(d key, k value, ad signatures) {
		encoder = new ad();
		this.key = key;
		encoder.a(key);
		this.value = value;
		encoder.a(value);
		
		this.elements = signatures;
		encoder.a(signatures);
	}

	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		a(TAG, stream);
	}

	@Override
	public void a(ai implicitTag, OutputStream stream) throws IOException {
		// The implicit tag replaces the SEQUENCE tag on output.
		encoder.a(implicitTag, stream);
	}

	public static PairDecoder getDecoder() {
		return DECODER;
	}

	static ai getTag() {
		return TAG;
	}
}
