/*
 * Certificate2 holds thirteen ASN.1 values and writes them out as one SEQUENCE through the JSS
 * ASN1Value interface, and CertificateDecoder reads the same layout back. Values come in through
 * the setters, the full constructor, the decoder, or fromXml, which copies the fields of an
 * XmlSignature into the matching ASN.1 types. On encode, toSequence places the nine mandatory
 * values in a fixed order and then appends the four optional ones only when version is 4 and they
 * are non-null. That order must stay the same as the element template in CertificateDecoder, or
 * decoding fails or casts values to the wrong types. When the package-visible encoded SEQUENCE is
 * set, it replaces the output built from the fields.
 */
package pl.com.galmelix.codec;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.PrintableString;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.model.XmlSignature;

public class Certificate2 implements org.mozilla.jss.asn1.ASN1Value {

	public INTEGER getVersion() {
		return version;
	}

	public void setVersion(INTEGER version) {
		this.version = version;
	}

	public PrintableString getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(PrintableString serialNumber) {
		this.serialNumber = serialNumber;
	}

	public UTF8String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(UTF8String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public SEQUENCE getIssuer() {
		return issuer;
	}

	public void setIssuer(SEQUENCE issuer) {
		this.issuer = issuer;
	}

	public SEQUENCE getValidity() {
		return validity;
	}

	public void setValidity(SEQUENCE validity) {
		this.validity = validity;
	}

	public PrintableString getSubject() {
		return subject;
	}

	public void setSubject(PrintableString subject) {
		this.subject = subject;
	}

	public PrintableString getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PrintableString publicKey) {
		this.publicKey = publicKey;
	}

	public GeneralizedTime getIssuerUniqueId() {
		return issuerUniqueId;
	}

	public void setIssuerUniqueId(GeneralizedTime issuerUniqueId) {
		this.issuerUniqueId = issuerUniqueId;
	}

	public GeneralizedTime getSubjectUniqueId() {
		return subjectUniqueId;
	}

	public void setSubjectUniqueId(GeneralizedTime subjectUniqueId) {
		this.subjectUniqueId = subjectUniqueId;
	}

	public UTF8String getAlgorithmParams() {
		return algorithmParams;
	}

	public void setAlgorithmParams(UTF8String algorithmParams) {
		this.algorithmParams = algorithmParams;
	}

	public OBJECT_IDENTIFIER getExtensionList() {
		return extensionList;
	}

	public void setExtensionList(OBJECT_IDENTIFIER extensionList) {
		this.extensionList = extensionList;
	}

	public BIT_STRING getAttributes() {
		return attributes;
	}

	public void setAttributes(BIT_STRING attributes) {
		this.attributes = attributes;
	}

	public OCTET_STRING getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(OCTET_STRING signatureValue) {
		this.signatureValue = signatureValue;
	}

	/**
	 * Copies issuer into an array, so issuer must be set and hold only UTF8String elements, as
	 * fromXml and the decoder build it; otherwise this throws NullPointerException or
	 * ClassCastException.
	 */
	public UTF8String[] getEntryAlgorithms() {
		UTF8String[] result = new UTF8String[issuer.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (UTF8String) issuer.elementAt(i);
		return result;
	}

	/**
	 * Works the same way over validity; an empty validity SEQUENCE gives an empty array.
	 */
	public UTF8String[] getFieldAlgorithms() {
		UTF8String[] result = new UTF8String[validity.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (UTF8String) validity.elementAt(i);
		return result;
	}

	/**
	 * Leaves version at its default of 3, so an instance filled only through setters encodes
	 * without optional fields unless setVersion is given 4.
	 */
	public Certificate2() {
	}

	/**
	 * Stores each argument as given without checks; null optionals are skipped when encoding, but
	 * a null version makes toSequence throw at its version check.
	 */
	public Certificate2(INTEGER version, PrintableString serialNumber, UTF8String signatureAlgorithm, SEQUENCE issuer, SEQUENCE validity,
			PrintableString subject, PrintableString publicKey, GeneralizedTime issuerUniqueId, GeneralizedTime subjectUniqueId,
			UTF8String algorithmParams, OBJECT_IDENTIFIER extensionList, BIT_STRING attributes,
			OCTET_STRING signatureValue) {
		this.version = version;
		this.serialNumber = serialNumber;
		this.signatureAlgorithm = signatureAlgorithm;
		this.issuer = issuer;
		this.validity = validity;
		this.subject = subject;
		this.publicKey = publicKey;
		this.issuerUniqueId = issuerUniqueId;
		this.subjectUniqueId = subjectUniqueId;
		this.algorithmParams = algorithmParams;
		this.extensionList = extensionList;
		this.attributes = attributes;
		this.signatureValue = signatureValue;
	}
	
	/**
	 * The order of elements here defines the encoded layout and matches CertificateDecoder's
	 * template position by position; for example, with version 3 and algorithmParams set, the
	 * result has nine elements and algorithmParams is dropped.
	 */
	private SEQUENCE toSequence() {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addElement(version);
		sequence.addElement(serialNumber);
		sequence.addElement(signatureAlgorithm);
		sequence.addElement(issuer);
		sequence.addElement(validity);
		sequence.addElement(subject);
		sequence.addElement(publicKey);
		sequence.addElement(issuerUniqueId);
		sequence.addElement(subjectUniqueId);
		// optional fields are encoded only for version 4
		if (version.intValue() == 4) {
			// With version 4 each present optional is appended in turn, so a certificate holding
			// only extensionList and signatureValue yields eleven elements, and the decoder tells
			// them apart by their distinct tags.
			if (algorithmParams != null)
				sequence.addElement(algorithmParams);
			if (extensionList != null)
				sequence.addElement(extensionList);
			if (attributes != null)
				sequence.addElement(attributes);
			if (signatureValue != null)
				sequence.addElement(signatureValue);
		}
		
		return sequence;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	/**
	 * Writes under the universal SEQUENCE tag; toSequence runs on every call, so setter changes
	 * appear in the next encoding unless encoded is set, in which case they are ignored.
	 */
	@Override
	public void encode(OutputStream ostream) throws IOException {
		// an already set encoding is written as it is
		if (encoded == null) {
			toSequence().encode(ostream);
		} else {
			encoded.encode(ostream);
		}
	}
	
	/**
	 * Writes the same content under the caller's tag in place of SEQUENCE's, for implicit tagging
	 * inside an enclosing structure.
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		if (encoded == null) {
			toSequence().encode(tag, ostream);
		} else {
			encoded.encode(tag, ostream);
		}
	}


	/**
	 * Returns one shared decoder whose only state is the template built in its constructor.
	 */
	public static CertificateDecoder getDecoder() {
		return DECODER;
	}

	/**
	 * When non-null, both encode methods write this instead of the field values.
	 */
	SEQUENCE encoded;

	/**
	 * Defaults to 3, a value for which toSequence leaves out all four optional fields.
	 */
	private INTEGER version = new INTEGER(3L);
	private PrintableString serialNumber;
	private UTF8String signatureAlgorithm;
	private SEQUENCE issuer;
	private SEQUENCE validity;
	private PrintableString subject;
	private PrintableString publicKey;
	private GeneralizedTime issuerUniqueId;
	private GeneralizedTime subjectUniqueId;
	// optionals
	private UTF8String algorithmParams;
	private OBJECT_IDENTIFIER extensionList;
	private BIT_STRING attributes;
	private OCTET_STRING signatureValue;

	/**
	 * The plain SEQUENCE tag, which CertificateDecoder also reads through tag() to match and
	 * decode.
	 */
	private static final Tag TAG = SEQUENCE.TAG;
	private final static CertificateDecoder DECODER = new CertificateDecoder();

	static Tag tag() {
		return TAG;
	}

	/**
	 * Maps each XmlSignature element's value into a field as written below; the mandatory sources
	 * are read without null checks, while the last four fields become null when their element or
	 * its value is absent. The declared CharConversionException comes from building the string
	 * values.
	 */
	public static Certificate2 fromXml(XmlSignature document) throws CharConversionException, ParseException {
		Certificate2 result;

		INTEGER version;
		PrintableString serialNumber;
		UTF8String signatureAlgorithm;
		SEQUENCE issuer;
		SEQUENCE validity;
		PrintableString subject;
		PrintableString publicKey;
		GeneralizedTime issuerUniqueId;
		GeneralizedTime subjectUniqueId;
		UTF8String algorithmParams;
		OBJECT_IDENTIFIER extensionList;
		BIT_STRING attributes;
		OCTET_STRING signatureValue;

		// The version comes from the signature method identifier, so only an identifier of 4 makes
		// toSequence encode the optional fields.
		version = new INTEGER(document.getSignatureMethod().getIdentifier());
		serialNumber = new PrintableString(document.getCanonicalizationMethod().getValue());
		signatureAlgorithm = new UTF8String(document.getSignatureValue().getValue());
		issuer = new SEQUENCE();
		// Each reference value becomes one UTF8String in issuer, keeping array order; an empty
		// reference array leaves issuer empty.
		for (int i = 0; i < document.getReferenceArray().length; i++) {
			UTF8String algorithm = new UTF8String(document.getReferenceArray()[i].getValue());
			issuer.addElement(algorithm);
		}
		// Object values fill validity the same way, in array order.
		validity = new SEQUENCE();
		for (int i = 0; i < document.getObjectArray().length; i++) {
			UTF8String algorithm = new UTF8String(document.getObjectArray()[i].getValue());
			validity.addElement(algorithm);
		}
		subject = new PrintableString(document.getKeyInfo().getValue());
		publicKey = new PrintableString(document.getSignedProperties().getValue());
		// Both dates go through DateUtils.parseDate, so a malformed value aborts with a
		// ParseException.
		issuerUniqueId = new GeneralizedTime(DateUtils.parseDate(document.getCertificate().getValue()));
		subjectUniqueId = new GeneralizedTime(DateUtils.parseDate(document.getIssuer().getValue()));

		// Starts as null so that a missing serial number element or value leaves a null field,
		// which toSequence skips.
		algorithmParams = null;
		if (document.getSerialNumber() != null) {
			if (document.getSerialNumber().getValue() != null)
				algorithmParams = new UTF8String(document.getSerialNumber().getValue());
		}
		extensionList = null;
		if (document.getSubject() != null) {
			if (document.getSubject().getValue() != null)
				extensionList = new OBJECT_IDENTIFIER(document.getSubject().getValue());
		}
		attributes = null;
		// The validity value's bytes become a BIT_STRING with 0 unused bits, so a 3-byte value
		// gives 24 bits.
		if (document.getValidity() != null) {
			if (document.getValidity().getValue() != null)
				attributes = new BIT_STRING(document.getValidity().getValue().getBytes(), 0);
		}
		signatureValue = null;
		// The public key value's bytes go into the OCTET_STRING unchanged.
		if (document.getPublicKey() != null) {
			if (document.getPublicKey().getValue() != null)
				signatureValue = new OCTET_STRING(document.getPublicKey().getValue().getBytes());
		}

		result = new Certificate2(version, serialNumber, signatureAlgorithm, issuer, validity, subject, publicKey,
				issuerUniqueId, subjectUniqueId, algorithmParams, extensionList, attributes, signatureValue);

		return result;
	}

}
