package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

/**
 * Reads a certificate-info record back into CertificateInfo2. The template order must match the
 * order used in CertificateInfo2.buildSequence.
 */
public class CertificateInfoDecoder implements org.mozilla.jss.asn1.h { 

	private org.mozilla.jss.asn1.Z templateSet= new org.mozilla.jss.asn1.Z();
    
	public CertificateInfoDecoder() {
		// Indexes 0 to 8 are required, and their order matches the casts in decode below.
		templateSet.a(org.mozilla.jss.asn1.ax.d());
		templateSet.a(org.mozilla.jss.asn1.w.a_3());
		templateSet.a(org.mozilla.jss.asn1.z.a_3());
		// The issuer and subject entries are each a sequence of repeated elements of one type.
		templateSet.a( new org.mozilla.jss.asn1.Y(org.mozilla.jss.asn1.z.a_3()));
		templateSet.a( new org.mozilla.jss.asn1.Y(org.mozilla.jss.asn1.z.a_3()));
		templateSet.a(org.mozilla.jss.asn1.w.a_3());
		templateSet.a(org.mozilla.jss.asn1.w.a_3());
		templateSet.a(org.mozilla.jss.asn1.am.a_3());
		templateSet.a(org.mozilla.jss.asn1.am.a_3());
		// The four extension entries are added with b rather than a. decode treats them as
		// possibly absent and checks each for null, so a record encoded without them still
		// decodes.
		templateSet.b(org.mozilla.jss.asn1.z.a_3());
		templateSet.b(org.mozilla.jss.asn1.S.e());
		templateSet.b(org.mozilla.jss.asn1.j.f());
		templateSet.b(org.mozilla.jss.asn1.U.d());
	}

	public boolean tagMatch(org.mozilla.jss.asn1.ah tagNum) {
		// Compares with the shared sequence tag, so any sequence matches and not only this record
		// type.
		return CertificateInfo2.defaultTag().equals(tagNum);
	}

	public org.mozilla.jss.asn1.i decode(InputStream s) throws InvalidBERException, IOException {
		return decode(CertificateInfo2.defaultTag(), s);
	}

	public org.mozilla.jss.asn1.i decode(org.mozilla.jss.asn1.ah implicitTag, InputStream istream) throws InvalidBERException, IOException {
		org.mozilla.jss.asn1.ac seq;
		// Any mismatch between the stream and the template fails here with InvalidBERException
		// before any field is read.
		seq= (org.mozilla.jss.asn1.ac) templateSet.decode(implicitTag, istream);

		org.mozilla.jss.asn1.ax version = (org.mozilla.jss.asn1.ax) seq.a(0);
		org.mozilla.jss.asn1.w serialNumber = (org.mozilla.jss.asn1.w) seq.a(1);
		org.mozilla.jss.asn1.z signatureAlgorithm = (org.mozilla.jss.asn1.z) seq.a(2);
		org.mozilla.jss.asn1.ac issuer = (org.mozilla.jss.asn1.ac) seq.a(3);
		org.mozilla.jss.asn1.ac subject = (org.mozilla.jss.asn1.ac) seq.a(4);
		org.mozilla.jss.asn1.w notBefore = (org.mozilla.jss.asn1.w) seq.a(5);
		org.mozilla.jss.asn1.w notAfter = (org.mozilla.jss.asn1.w) seq.a(6);
		org.mozilla.jss.asn1.am issuerUniqueId = (org.mozilla.jss.asn1.am) seq.a(7);
		org.mozilla.jss.asn1.am subjectUniqueId = (org.mozilla.jss.asn1.am) seq.a(8);
		org.mozilla.jss.asn1.z extensionId = null;
		// Indexes 9 to 12 are the extension fields. They are null when the encoded record left
		// them out, as every version other than 4 does.
		if (seq.a(9) != null) {
			extensionId = (org.mozilla.jss.asn1.z) seq.a(9);
		}
		org.mozilla.jss.asn1.S extensionSet = null;
		if (seq.a(10) != null) {
			extensionSet = (org.mozilla.jss.asn1.S) seq.a(10);
		}
		org.mozilla.jss.asn1.j extensionBytes = null;
		if (seq.a(11) != null) {
			extensionBytes = (org.mozilla.jss.asn1.j) seq.a(11);
		}
		org.mozilla.jss.asn1.U extensionSignature = null;
		if (seq.a(12) != null) {
			extensionSignature = (org.mozilla.jss.asn1.U) seq.a(12);
		}

		return new CertificateInfo2(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore, notAfter, issuerUniqueId, subjectUniqueId, extensionId, extensionSet, extensionBytes, extensionSignature);
	}
}
