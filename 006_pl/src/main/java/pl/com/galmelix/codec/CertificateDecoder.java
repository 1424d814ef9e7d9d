package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class CertificateDecoder implements org.mozilla.jss.asn1.h {
	private org.mozilla.jss.asn1.aa types;

	/**
	 * The registration order fixes the element positions that decoding reads. It must stay in step
	 * with Certificate2.toSequence.
	 */
	public CertificateDecoder() {
		types = new org.mozilla.jss.asn1.aa();
		types.a(org.mozilla.jss.asn1.ay.d());
		types.a(org.mozilla.jss.asn1.x.a_5());
		// signature algorithm
		types.a(org.mozilla.jss.asn1.A.a_5());
		// issuer
		types.a(new org.mozilla.jss.asn1.Z(org.mozilla.jss.asn1.A.a_5()));
		// validity
		types.a(new org.mozilla.jss.asn1.Z(org.mozilla.jss.asn1.A.a_5()));
		types.a(org.mozilla.jss.asn1.x.a_5());
		types.a(org.mozilla.jss.asn1.x.a_5());
		types.a(org.mozilla.jss.asn1.an.a_5());
		types.a(org.mozilla.jss.asn1.an.a_5());
		// optionals
		// algorithm identifier
		types.b(org.mozilla.jss.asn1.A.a_5());
		// extension values
		types.b(org.mozilla.jss.asn1.T.e());
		// MAC
		types.b(org.mozilla.jss.asn1.k.f());
		// signature
		types.b(org.mozilla.jss.asn1.V.d());

	}

	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		// Only the tag Certificate2 writes is accepted.
		return Certificate2.tag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream iStream) throws InvalidBERException, IOException {
		return a(Certificate2.tag(), iStream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, InputStream iStream) throws InvalidBERException, IOException {
		// An input that does not match the registered layout fails inside this call, before any
		// field is read.
		org.mozilla.jss.asn1.ad sequence = (org.mozilla.jss.asn1.ad) types.a(tag, iStream);
		// Positions run from 0 to 12 in registration order. Positions 0 to 8 are cast directly;
		// positions 9 to 12 may be null.
		int pos = 0;
		org.mozilla.jss.asn1.ay version = (org.mozilla.jss.asn1.ay) sequence.a(pos++);
		org.mozilla.jss.asn1.x serialNumber = (org.mozilla.jss.asn1.x) sequence.a(pos++);
		org.mozilla.jss.asn1.A signalgAlgorithm = (org.mozilla.jss.asn1.A) sequence.a(pos++);
		org.mozilla.jss.asn1.ad issuer = (org.mozilla.jss.asn1.ad) sequence.a(pos++);
		org.mozilla.jss.asn1.ad validity = (org.mozilla.jss.asn1.ad) sequence.a(pos++);
		org.mozilla.jss.asn1.x subject = (org.mozilla.jss.asn1.x) sequence.a(pos++);
		org.mozilla.jss.asn1.x publicKey = (org.mozilla.jss.asn1.x) sequence.a(pos++);
		org.mozilla.jss.asn1.an issuerUId = (org.mozilla.jss.asn1.an) sequence.a(pos++);
		org.mozilla.jss.asn1.an subjectUId = (org.mozilla.jss.asn1.an) sequence.a(pos++);
		org.mozilla.jss.asn1.A algParams = null;
		// A null here means the optional field was absent, which is always the case for
		// certificates encoded with a version other than 4.
		org.mozilla.jss.asn1.j decoded = sequence.a(pos++);
		if (decoded != null)
			algParams = (org.mozilla.jss.asn1.A) decoded;
		org.mozilla.jss.asn1.T extensionList = null;
		decoded = sequence.a(pos++);
		if (decoded != null)
			extensionList = (org.mozilla.jss.asn1.T) decoded;
		org.mozilla.jss.asn1.k attributes = null;
		decoded = sequence.a(pos++);
		if (decoded != null)
			attributes = (org.mozilla.jss.asn1.k) decoded;
		org.mozilla.jss.asn1.V signatureValue = null;
		decoded = sequence.a(pos++);
		if (decoded != null)
			signatureValue = (org.mozilla.jss.asn1.V) decoded;
		// The decoded object keeps the version read from the input. When that version is not 4,
		// re-encoding drops any optional values that were decoded.
		return new Certificate2(version, serialNumber, signalgAlgorithm, issuer, validity, subject, publicKey, issuerUId, subjectUId,
				algParams, extensionList, attributes, signatureValue);
	}
}
