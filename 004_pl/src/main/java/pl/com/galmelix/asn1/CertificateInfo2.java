package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.model.XmlSignature;

/**
 * Holds the fields of a certificate-info record and encodes them as one ASN.1 sequence in a fixed
 * field order, which must match the order CertificateInfoDecoder reads them back in.
 */
public class CertificateInfo2 implements org.mozilla.jss.asn1.i {
	

	/**
	 * When set, encoding writes this sequence as it stands and ignores every field below. Nothing
	 * in this class assigns it, so by default the sequence is rebuilt from the fields.
	 */
	org.mozilla.jss.asn1.ac encoded;

	/**
	 * Starts at 3, so the four extension fields are left out of the encoding unless the version is
	 * set to 4.
	 */
	private org.mozilla.jss.asn1.ax version= new org.mozilla.jss.asn1.ax(3L);


	private org.mozilla.jss.asn1.w serialNumber= null;

	private org.mozilla.jss.asn1.z signatureAlgorithm= null;

	private org.mozilla.jss.asn1.ac issuer= null;

	private org.mozilla.jss.asn1.ac subject= null;

	private org.mozilla.jss.asn1.w notBefore= null;

	private org.mozilla.jss.asn1.w notAfter= null;

	private org.mozilla.jss.asn1.am issuerUniqueId= null;

	private org.mozilla.jss.asn1.am subjectUniqueId= null;

	/**
	 * The four extension fields are written only when the version is 4. They may stay null for any
	 * other version.
	 */
	private org.mozilla.jss.asn1.z extensionId= null;
	private org.mozilla.jss.asn1.S extensionSet= null;
	private org.mozilla.jss.asn1.j extensionBytes= null;
	private org.mozilla.jss.asn1.U extensionSignature= null;

	// version
	public org.mozilla.jss.asn1.ax getVersion() {
		return version;
	}

	public void setVersion(org.mozilla.jss.asn1.ax version) {
		this.version= version;
	}

	// serialNumber
	public org.mozilla.jss.asn1.w getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(org.mozilla.jss.asn1.w serialNumber) {
		this.serialNumber= serialNumber;
	}

	// signatureAlgorithm
	public org.mozilla.jss.asn1.z getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(org.mozilla.jss.asn1.z signatureAlgorithm) {
		this.signatureAlgorithm= signatureAlgorithm;
	}

	// issuer
	public org.mozilla.jss.asn1.ac getIssuer() {
		return issuer;
	}

	public void setIssuer(org.mozilla.jss.asn1.ac issuer) {
		this.issuer= issuer;
	}

	// subject
	public org.mozilla.jss.asn1.ac getSubject() {
		return subject;
	}

	public void setSubject(org.mozilla.jss.asn1.ac subject) {
		this.subject= subject;
	}

	// notBefore
	public org.mozilla.jss.asn1.w getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(org.mozilla.jss.asn1.w notBefore) {
		this.notBefore= notBefore;
	}

	// notAfter
	public org.mozilla.jss.asn1.w getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(org.mozilla.jss.asn1.w notAfter) {
		this.notAfter= notAfter;
	}

	// issuerUniqueId
	public org.mozilla.jss.asn1.am getIssuerUniqueId() {
		return issuerUniqueId;
	}

	public void setIssuerUniqueId(org.mozilla.jss.asn1.am issuerUniqueId) {
		this.issuerUniqueId= issuerUniqueId;
	}

	// subjectUniqueId
	public org.mozilla.jss.asn1.am getSubjectUniqueId() {
		return subjectUniqueId;
	}

	public void setSubjectUniqueId(org.mozilla.jss.asn1.am subjectUniqueId) {
		this.subjectUniqueId= subjectUniqueId;
	}

	public org.mozilla.jss.asn1.z getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(org.mozilla.jss.asn1.z extensionId) {
		this.extensionId= extensionId;
	}

	public org.mozilla.jss.asn1.S getExtensionSet() {
		return extensionSet;
	}

	public void setExtensionSet(org.mozilla.jss.asn1.S extensionSet) {
		this.extensionSet= extensionSet;
	}

	public org.mozilla.jss.asn1.j getExtensionBytes() {
		return extensionBytes;
	}

	public void setExtensionBytes(org.mozilla.jss.asn1.j extensionBytes) {
		this.extensionBytes= extensionBytes;
	}

	public org.mozilla.jss.asn1.U getExtensionSignature() {
		return extensionSignature;
	}

	public void setExtensionSignature(org.mozilla.jss.asn1.U extensionSignature) {
		this.extensionSignature= extensionSignature;
	}

	public org.mozilla.jss.asn1.z[] getIssuerElements(){
		// Throws NullPointerException if issuer was never set. An empty sequence gives an empty
		// array.
		org.mozilla.jss.asn1.z[] result = new org.mozilla.jss.asn1.z[issuer.a()];
		for (int i = 0; i < result.length; i++) {
			// Each element is cast, so an issuer built with another element type fails here with
			// ClassCastException.
			result[i] = (org.mozilla.jss.asn1.z) issuer.a(i);
		}
		return result;
	}

	public org.mozilla.jss.asn1.z[] getSubjectElements(){
		// Same rules as getIssuerElements: subject must be set, and every element must be of the
		// cast type.
		org.mozilla.jss.asn1.z[] result = new org.mozilla.jss.asn1.z[subject.a()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (org.mozilla.jss.asn1.z) subject.a(i);
		}
		return result;
	}

	public CertificateInfo2() {
	}

	public CertificateInfo2(org.mozilla.jss.asn1.ax version, org.mozilla.jss.asn1.w serialNumber, org.mozilla.jss.asn1.z signatureAlgorithm, org.mozilla.jss.asn1.ac issuer, org.mozilla.jss.asn1.ac subject, org.mozilla.jss.asn1.w notBefore, org.mozilla.jss.asn1.w notAfter, org.mozilla.jss.asn1.am issuerUniqueId, org.mozilla.jss.asn1.am subjectUniqueId, org.mozilla.jss.asn1.z extensionId, org.mozilla.jss.asn1.S extensionSet, org.mozilla.jss.asn1.j extensionBytes, org.mozilla.jss.asn1.U extensionSignature) {
		this.version= version;
		this.serialNumber= serialNumber;
		this.signatureAlgorithm= signatureAlgorithm;
		this.issuer= issuer;
		this.subject= subject;
		this.notBefore= notBefore;
		this.notAfter= notAfter;
		this.issuerUniqueId= issuerUniqueId;
		this.subjectUniqueId= subjectUniqueId;
		this.extensionId= extensionId;
		this.extensionSet= extensionSet;
		this.extensionBytes= extensionBytes;
		this.extensionSignature= extensionSignature;
	}

	/**
	 * Builds a fresh sequence on every call, so changes made through the setters show up in the
	 * next encode. The nine base fields are added in the same order the decoder reads indexes 0 to
	 * 8.
	 */
	private org.mozilla.jss.asn1.ac buildSequence() {
		org.mozilla.jss.asn1.ac seq = new org.mozilla.jss.asn1.ac();
		// add elements to the sequence

		seq.a(version);
		seq.a(serialNumber);
		seq.a(signatureAlgorithm);
		seq.a(issuer);
		seq.a(subject);
		seq.a(notBefore);
		seq.a(notAfter);
		seq.a(issuerUniqueId);
		seq.a(subjectUniqueId);

		// the extension fields are only written for version 4
		if (version.intValue() == 4) {
			seq.a(extensionId);
			seq.a(extensionSet);
			seq.a(extensionBytes);
			seq.a(extensionSignature);
		}

		return seq;
	}

	/**
	 * Shares its tag with the sequence type, so tagMatch in the decoder accepts any sequence tag
	 * and not only this record.
	 */
	private static final org.mozilla.jss.asn1.ah tag= org.mozilla.jss.asn1.ac.e;

	/**
	 * @return The default tag for this type.
	 */
	public org.mozilla.jss.asn1.ah getTag() {
		return tag;
	}

	public void encode(OutputStream ostream) throws IOException {
		try {
			// A cached encoding takes priority over the current field values.
			if (encoded == null) {
				org.mozilla.jss.asn1.ac seq = buildSequence();
				seq.encode(ostream);
			} else {
				encoded.encode(ostream);
			}
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * Writes the same content as encode(OutputStream) but under the caller's implicit tag instead
	 * of the sequence tag.
	 */
	public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream ostream) throws IOException {
		try {
			if (encoded == null) {
				org.mozilla.jss.asn1.ac seq = buildSequence();
				seq.encode(implicitTag, ostream);
			} else {
				encoded.encode(implicitTag, ostream);
			}
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * One decoder instance is shared by every caller.
	 */
	private static final CertificateInfoDecoder template= new CertificateInfoDecoder();

	/**
	 *  Get a decoder that knows how to decode this type.
	 *  @return The static Decoder for this class, which supports both implicit
	 *      and explicit tagging.
	 */
	public static CertificateInfoDecoder getTemplate() {
		return template;
	}

	/**
	 * Builds the record from XML values in field order. The XML element names do not match the
	 * fields they fill, so this mapping is fixed by position and should not be read by name.
	 */
	public static CertificateInfo2 fromXml(XmlSignature xmlElement) throws CharConversionException, ParseException {
		// The version comes from XML text. The four optional extension fields are then kept only
		// if that value is 4.
		org.mozilla.jss.asn1.ax version = new org.mozilla.jss.asn1.ax(xmlElement.getSignatureMethod().getValue());
		org.mozilla.jss.asn1.w serialNumber = new org.mozilla.jss.asn1.w(xmlElement.getCanonicalizationMethod().getValue());
		org.mozilla.jss.asn1.z signatureAlgorithm = new org.mozilla.jss.asn1.z(xmlElement.getSignatureValue().getValue());
		org.mozilla.jss.asn1.ac issuerElements = new org.mozilla.jss.asn1.ac();
		// Each reference value becomes one issuer element. No references gives an empty issuer
		// sequence.
		for (int i = 0; i < xmlElement.getReferenceArray().length; i++) {
			org.mozilla.jss.asn1.z element = new org.mozilla.jss.asn1.z(xmlElement.getReferenceArray()[i].getValue());
			issuerElements.a(element);
		}
		org.mozilla.jss.asn1.ac subjectElements = new org.mozilla.jss.asn1.ac();
		for (int i = 0; i < xmlElement.getObjectArray().length; i++) {
			org.mozilla.jss.asn1.z element = new org.mozilla.jss.asn1.z(xmlElement.getObjectArray()[i].getValue());
			subjectElements.a(element);
		}
		org.mozilla.jss.asn1.w notBefore = new org.mozilla.jss.asn1.w(xmlElement.getKeyInfo().getValue());
		org.mozilla.jss.asn1.w notAfter = new org.mozilla.jss.asn1.w(xmlElement.getSignedProperties().getValue());
		// Both unique ids are built from parsed dates, and a malformed value throws ParseException
		// before any object is returned.
		org.mozilla.jss.asn1.am issuerUniqueId = new org.mozilla.jss.asn1.am(DateUtils.parseDate(xmlElement.getCertificate().getValue()));
		org.mozilla.jss.asn1.am subjectUniqueId = new org.mozilla.jss.asn1.am(DateUtils.parseDate(xmlElement.getIssuer().getValue()));
		org.mozilla.jss.asn1.z extensionId = null;
		// The four extension sources are optional. A missing element or a null value leaves the
		// matching field null.
		if (xmlElement.getSerialNumber() != null && xmlElement.getSerialNumber().getValue() != null) {
			extensionId = new org.mozilla.jss.asn1.z(xmlElement.getSerialNumber().getValue());
		}
		org.mozilla.jss.asn1.S extensionSet = null;
		if (xmlElement.getSubject() != null && xmlElement.getSubject().getValue() != null) {
			extensionSet = new org.mozilla.jss.asn1.S(xmlElement.getSubject().getValue());
		}
		org.mozilla.jss.asn1.j extensionBytes = null;
		if (xmlElement.getValidity() != null && xmlElement.getValidity().getValue() != null) {
			// Uses the platform default charset, so the bytes depend on the JVM where this runs.
			extensionBytes = new org.mozilla.jss.asn1.j(xmlElement.getValidity().getValue().getBytes(), 0);
		}
		org.mozilla.jss.asn1.U extensionSignature = null;
		if (xmlElement.getPublicKey() != null && xmlElement.getPublicKey().getValue() != null) {
			extensionSignature = new org.mozilla.jss.asn1.U(xmlElement.getPublicKey().getValue().getBytes());
		}
		CertificateInfo2 result = new CertificateInfo2(version, serialNumber, signatureAlgorithm, issuerElements, subjectElements, notBefore, notAfter, issuerUniqueId, subjectUniqueId, extensionId, extensionSet, extensionBytes, extensionSignature);
		return result;
	}

	static org.mozilla.jss.asn1.ah defaultTag() {
		return tag;
	}


}
