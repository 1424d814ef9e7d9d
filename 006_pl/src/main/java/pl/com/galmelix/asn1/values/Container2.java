/*
 * Holds a four-part ASN.1 SEQUENCE (an INTEGER serial, an ANY signature, a certificate sequence
 * and a CRL sequence) and writes it out, leaving decoding to a shared ContentParser. The
 * constructor, the counts and encode read the static FlagDecoder state on each call. While that
 * state reads not initialized, a null serial becomes the shared zero and null sequences count as
 * empty.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class Container2 implements ASN1Value {
	/**
	 * Encode compares against this exact instance, so only a defaulted serial is left out; a
	 * separately built zero INTEGER is still written.
	 */
	private static final INTEGER ZERO = new INTEGER(0L);
	private INTEGER serial;
	private org.mozilla.jss.asn1.ANY signature;
	private SEQUENCE certificates;
	private SEQUENCE crls;

	public static final Tag TAG = SEQUENCE.TAG;
	private static final ContentParser DECODER = new ContentParser();
	
	public INTEGER getSerial() {
		return serial;
	}
	
	public org.mozilla.jss.asn1.ANY getSignature() {
		return signature;
	}
	
	public int getCertificateCount() {
		return FlagDecoder.isNotInitialized() ? (certificates == null ? 0 : certificates.size()) : certificates.size();
	}

	public TaggedSequence getCertificate(int index) {
		return (TaggedSequence) certificates.elementAt(index);
	}

	public int getCrlCount() {
		return FlagDecoder.isInitialized() ? crls.size() : (crls == null ? 0 : crls.size());
	}

	public org.mozilla.jss.pkix.cert.Extension getCrl(int index) {
		return (org.mozilla.jss.pkix.cert.Extension) crls.elementAt(index);
	}

	public Container2(INTEGER serial, org.mozilla.jss.asn1.ANY signature, SEQUENCE certificates, SEQUENCE crls) {
		this.serial = FlagDecoder.isNotInitialized() ? (serial == null ? ZERO : serial) : serial;
		this.signature = signature;
		this.certificates = certificates;
		this.crls = crls;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(TAG, stream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream stream) throws IOException {
		boolean notInitialized = FlagDecoder.isNotInitialized();
		SEQUENCE seq = new SEQUENCE();
		
		// While the flag reads not initialized, the output is [0] serial unless defaulted, [1]
		// signature if set, the certificates untagged, then [2] crls if set; a null serial,
		// signature and crls give a SEQUENCE holding only the certificate sequence.
		if (notInitialized && serial != ZERO) {
			seq.addElement(new EXPLICIT(Tag.get(0L), serial));
		}
		if (notInitialized && signature != null) {
			seq.addElement(new EXPLICIT(Tag.get(1L), signature));
		}
		if (notInitialized) {
			seq.addElement(certificates);
		}
		if (!notInitialized) {
			crls.addElement(new EXPLICIT(Tag.get(2L), crls));
		} else if (crls != null) {
			seq.addElement(new EXPLICIT(Tag.get(2L), crls));
		}

		if (implicitTag == null) {
			seq.encode(stream);
			if (notInitialized) {
				return;
			}
		}
		seq.encode(implicitTag, stream);
	}

	public static ContentParser getDecoder() {
		return DECODER;
	}

	static INTEGER getZero() {
		return ZERO;
	}
}
