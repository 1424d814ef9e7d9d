/*
 * Holds thirteen ASN.1 values that describe a certificate-like record and writes them out as one
 * SEQUENCE using the JSS ASN.1 classes. Fields are filled through the setters, the full
 * constructor, the decoder, or fromXml, which maps parts of an XmlSignature onto the ASN.1 types.
 * encode rebuilds the sequence from the current fields on each call unless `encoded` already holds
 * one. Decoding goes through the shared CertificateInfoDecoder returned by getTemplate. The four
 * trailing extension fields are written only when version is 4, which is why the decoder treats
 * them as optional.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.model.XmlSignature;

public class CertificateInfo2 implements ASN1Value {
	

	/**
	 * When non-null, both encode methods write this sequence as it is and ignore every other
	 * field.
	 */
	SEQUENCE encoded;

	/**
	 * Defaults to 3, so buildSequence leaves out the four extension fields until the version is
	 * set to 4.
	 */
	private INTEGER version= new INTEGER(3L);


	private PrintableString serialNumber= null;

	private UTF8String signatureAlgorithm= null;

	private SEQUENCE issuer= null;

	private SEQUENCE subject= null;

	private PrintableString notBefore= null;

	private PrintableString notAfter= null;

	private GeneralizedTime issuerUniqueId= null;

	private GeneralizedTime subjectUniqueId= null;

	private UTF8String extensionId= null;
	private OBJECT_IDENTIFIER extensionSet= null;
	private BIT_STRING extensionBytes= null;
	private OCTET_STRING extensionSignature= null;

	// version
	public INTEGER getVersion() {
		return version;
	}

	public void setVersion(INTEGER version) {
		this.version= version;
	}

	// serialNumber
	public PrintableString getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(PrintableString serialNumber) {
		this.serialNumber= serialNumber;
	}

	// signatureAlgorithm
	public UTF8String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(UTF8String signatureAlgorithm) {
		this.signatureAlgorithm= signatureAlgorithm;
	}

	// issuer
	public SEQUENCE getIssuer() {
		return issuer;
	}

	public void setIssuer(SEQUENCE issuer) {
		this.issuer= issuer;
	}

	// subject
	public SEQUENCE getSubject() {
		return subject;
	}

	public void setSubject(SEQUENCE subject) {
		this.subject= subject;
	}

	// notBefore
	public PrintableString getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(PrintableString notBefore) {
		this.notBefore= notBefore;
	}

	// notAfter
	public PrintableString getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(PrintableString notAfter) {
		this.notAfter= notAfter;
	}

	// issuerUniqueId
	public GeneralizedTime getIssuerUniqueId() {
		return issuerUniqueId;
	}

	public void setIssuerUniqueId(GeneralizedTime issuerUniqueId) {
		this.issuerUniqueId= issuerUniqueId;
	}

	// subjectUniqueId
	public GeneralizedTime getSubjectUniqueId() {
		return subjectUniqueId;
	}

	public void setSubjectUniqueId(GeneralizedTime subjectUniqueId) {
		this.subjectUniqueId= subjectUniqueId;
	}

	public UTF8String getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(UTF8String extensionId) {
		this.extensionId= extensionId;
	}

	public OBJECT_IDENTIFIER getExtensionSet() {
		return extensionSet;
	}

	public void setExtensionSet(OBJECT_IDENTIFIER extensionSet) {
		this.extensionSet= extensionSet;
	}

	public BIT_STRING getExtensionBytes() {
		return extensionBytes;
	}

	public void setExtensionBytes(BIT_STRING extensionBytes) {
		this.extensionBytes= extensionBytes;
	}

	public OCTET_STRING getExtensionSignature() {
		return extensionSignature;
	}

	public void setExtensionSignature(OCTET_STRING extensionSignature) {
		this.extensionSignature= extensionSignature;
	}

	/**
	 * Copies the issuer's elements into an array, casting each one to UTF8String. An empty issuer
	 * gives an empty array. An element of another type throws ClassCastException, and an unset
	 * issuer throws NullPointerException.
	 */
	public UTF8String[] getIssuerElements(){
		UTF8String[] result = new UTF8String[issuer.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (UTF8String) issuer.elementAt(i);
		}
		return result;
	}

	public UTF8String[] getSubjectElements(){
		UTF8String[] result = new UTF8String[subject.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (UTF8String) subject.elementAt(i);
		}
		return result;
	}

	/**
	 * Leaves every field except version null, so set the other fields before encoding, because
	 * buildSequence adds them as they are.
	 */
	public CertificateInfo2() {
	}

	public CertificateInfo2(INTEGER version, PrintableString serialNumber, UTF8String signatureAlgorithm, SEQUENCE issuer, SEQUENCE subject, PrintableString notBefore, PrintableString notAfter, GeneralizedTime issuerUniqueId, GeneralizedTime subjectUniqueId, UTF8String extensionId, OBJECT_IDENTIFIER extensionSet, BIT_STRING extensionBytes, OCTET_STRING extensionSignature) {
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
	 * Element order here is the wire format. The decoder reads elements 0 to 12 by position, so
	 * any change must be made in CertificateInfoDecoder's template too.
	 */
	private SEQUENCE buildSequence() {
		SEQUENCE seq = new SEQUENCE();
		// add elements to the sequence

		seq.addElement(version);
		seq.addElement(serialNumber);
		seq.addElement(signatureAlgorithm);
		seq.addElement(issuer);
		seq.addElement(subject);
		seq.addElement(notBefore);
		seq.addElement(notAfter);
		seq.addElement(issuerUniqueId);
		seq.addElement(subjectUniqueId);

		// the extension fields are only written for version 4
		if (version.intValue() == 4) {
			seq.addElement(extensionId);
			seq.addElement(extensionSet);
			seq.addElement(extensionBytes);
			seq.addElement(extensionSignature);
		}

		return seq;
	}

	/**
	 * The universal SEQUENCE tag, shared with the decoder through defaultTag.
	 */
	private static final Tag tag= SEQUENCE.TAG;

	/**
	 * @return The default tag for this type.
	 */
	public Tag getTag() {
		return tag;
	}

	/**
	 * Building a fresh sequence on each call means changes made through the setters since the last
	 * call are reflected in the output.
	 */
	public void encode(OutputStream ostream) throws IOException {
		try {
			if (encoded == null) {
				SEQUENCE seq = buildSequence();
				seq.encode(ostream);
			} else {
				encoded.encode(ostream);
			}
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * implicitTag replaces only the outer SEQUENCE tag; the inner elements keep their own tags.
	 */
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		try {
			if (encoded == null) {
				SEQUENCE seq = buildSequence();
				seq.encode(implicitTag, ostream);
			} else {
				encoded.encode(implicitTag, ostream);
			}
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * One decoder instance serves every caller; it holds no per-decode state.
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
	 * Maps XmlSignature parts onto the fields in this order: the signature method identifier
	 * becomes the version, canonicalization becomes the serial, the signature value becomes the
	 * algorithm, references become issuer elements, objects become subject elements, key info and
	 * signed properties become the two PrintableStrings, and the certificate and issuer values are
	 * parsed into dates. Throws CharConversionException for text the string types cannot
	 * represent, and ParseException from DateUtils.parseDate.
	 */
	public static CertificateInfo2 fromXml(XmlSignature xmlElement) throws CharConversionException, ParseException {
		// This value also decides whether the extension fields are encoded: only an identifier of
		// 4 includes them.
		INTEGER version = new INTEGER(xmlElement.getSignatureMethod().getIdentifier());
		PrintableString serialNumber = new PrintableString(xmlElement.getCanonicalizationMethod().getValue());
		UTF8String signatureAlgorithm = new UTF8String(xmlElement.getSignatureValue().getValue());
		SEQUENCE issuerElements = new SEQUENCE();
		for (int i = 0; i < xmlElement.getReferenceArray().length; i++) {
			UTF8String element = new UTF8String(xmlElement.getReferenceArray()[i].getValue());
			issuerElements.addElement(element);
		}
		SEQUENCE subjectElements = new SEQUENCE();
		for (int i = 0; i < xmlElement.getObjectArray().length; i++) {
			UTF8String element = new UTF8String(xmlElement.getObjectArray()[i].getValue());
			subjectElements.addElement(element);
		}
		PrintableString notBefore = new PrintableString(xmlElement.getKeyInfo().getValue());
		PrintableString notAfter = new PrintableString(xmlElement.getSignedProperties().getValue());
		GeneralizedTime issuerUniqueId = new GeneralizedTime(DateUtils.parseDate(xmlElement.getCertificate().getValue()));
		GeneralizedTime subjectUniqueId = new GeneralizedTime(DateUtils.parseDate(xmlElement.getIssuer().getValue()));
		UTF8String extensionId = null;
		// The last four inputs are optional: each becomes null unless both the element and its
		// value exist, unlike the earlier ones, which are dereferenced directly.
		if (xmlElement.getSerialNumber() != null && xmlElement.getSerialNumber().getValue() != null) {
			extensionId = new UTF8String(xmlElement.getSerialNumber().getValue());
		}
		OBJECT_IDENTIFIER extensionSet = null;
		if (xmlElement.getSubject() != null && xmlElement.getSubject().getValue() != null) {
			// The string is parsed as a dotted object identifier, such as "1.2.3".
			extensionSet = new OBJECT_IDENTIFIER(xmlElement.getSubject().getValue());
		}
		BIT_STRING extensionBytes = null;
		if (xmlElement.getValidity() != null && xmlElement.getValidity().getValue() != null) {
			// Zero unused bits, so the bit length is eight times the byte count. For example, "AB"
			// becomes 2 bytes, which is 16 bits. getBytes uses the platform default charset.
			extensionBytes = new BIT_STRING(xmlElement.getValidity().getValue().getBytes(), 0);
		}
		OCTET_STRING extensionSignature = null;
		if (xmlElement.getPublicKey() != null && xmlElement.getPublicKey().getValue() != null) {
			// The octets are the string's bytes in the platform default charset.
			extensionSignature = new OCTET_STRING(xmlElement.getPublicKey().getValue().getBytes());
		}
		CertificateInfo2 result = new CertificateInfo2(version, serialNumber, signatureAlgorithm, issuerElements, subjectElements, notBefore, notAfter, issuerUniqueId, subjectUniqueId, extensionId, extensionSet, extensionBytes, extensionSignature);
		return result;
	}

	/**
	 * Package-private so the decoder can match and default to the same tag.
	 */
	static Tag defaultTag() {
		return tag;
	}


}
