package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

/**
 * Holds an optional serial, optional signature, certificates and an optional CRL set, encoded as a
 * tagged SEQUENCE.
 */
public class Container2 implements j {
	/**
	 * Shared sentinel for a missing serial; compared by identity when encoding, so a distinct zero
	 * instance would still be written.
	 */
	private static final ay ZERO = new ay(0L);
	private ay serial;
	private org.mozilla.jss.asn1.e signature;
	private ad certificates;
	private ad crls;

	public static final ai TAG = ad.d;
	private static final ContentParser DECODER = new ContentParser();
	
	public ay getSerial() {
		return serial;
	}
	
	public org.mozilla.jss.asn1.e getSignature() {
		return signature;
	}
	
	public int getCertificateCount() {
		return FlagDecoder.isNotInitialized() ? (certificates == null ? 0 : certificates.a_4()) : certificates.a_4();
	}

	public TaggedSequence getCertificate(int index) {
		return (TaggedSequence) certificates.a(index);
	}

	public int getCrlCount() {
		return FlagDecoder.isInitialized() ? crls.a_4() : (crls == null ? 0 : crls.a_4());
	}

	public org.mozilla.jss.d.a.f getCrl(int index) {
		return (org.mozilla.jss.d.a.f) crls.a(index);
	}

	public Container2(ay serial, org.mozilla.jss.asn1.e signature, ad certificates, ad crls) {
		// Without the flag a null serial becomes the sentinel, so the getter never returns null in
		// that mode.
		this.serial = FlagDecoder.isNotInitialized() ? (serial == null ? ZERO : serial) : serial;
		this.signature = signature;
		this.certificates = certificates;
		this.crls = crls;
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
		boolean notInitialized = FlagDecoder.isNotInitialized();
		ad seq = new ad();
		
		// Serial and signature are optional, explicitly tagged as context 0 and 1 and omitted when
		// absent.
		if (notInitialized && serial != ZERO) {
			seq.a(new K(ai.a(0L), serial));
		}
		if (notInitialized && signature != null) {
			seq.a(new K(ai.a(1L), signature));
		}
		if (notInitialized) {
			seq.a(certificates);
		}
		if (!notInitialized) {
			crls.a(new K(ai.a(2L), crls));
		} else if (crls != null) {
			// CRLs are optional and written under context tag 2 only when present.
			seq.a(new K(ai.a(2L), crls));
		}

		if (implicitTag == null) {
			seq.a(stream);
			if (notInitialized) {
				return;
			}
		}
		seq.a(implicitTag, stream);
	}

	public static ContentParser getDecoder() {
		return DECODER;
	}

	static ay getZero() {
		return ZERO;
	}
}
