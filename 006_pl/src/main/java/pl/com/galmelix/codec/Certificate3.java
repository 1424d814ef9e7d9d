package pl.com.galmelix.codec;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.xml.signature2.SignatureDocument;

/**
 * ASN.1 value written as a single SEQUENCE of nine fields in fixed order: version, serial,
 * algorithm, issuer parts, subject parts, subject, public key, extensions, signature.
 */
public class Certificate3 implements org.mozilla.jss.asn1.j {

	/**
	 * Defaults to version 1 when the no-argument constructor is used; no setter exists, so only
	 * the full constructor can change it.
	 */
	private org.mozilla.jss.asn1.ay version = new org.mozilla.jss.asn1.ay(
			1L);
	private org.mozilla.jss.asn1.x serial = null;
	private org.mozilla.jss.asn1.A algorithm = null;
	private org.mozilla.jss.asn1.ad issuerParts = null;
	private org.mozilla.jss.asn1.ad subjectParts = null;
	private org.mozilla.jss.asn1.x subject = null;
	private org.mozilla.jss.asn1.x publicKey = null;
	private org.mozilla.jss.asn1.x extensions = null;
	private org.mozilla.jss.asn1.an signature = null;
	/**
	 * Built once by the full constructor; stays null after the no-argument constructor until a
	 * write rebuilds it.
	 */
	org.mozilla.jss.asn1.ad sequence;
	private final static org.mozilla.jss.asn1.ai tag = org.mozilla.jss.asn1.ad.d;
	private final static Helper helper = new Helper();

	public Certificate3() {
		super();
	}

	public Certificate3(org.mozilla.jss.asn1.ay version,
			org.mozilla.jss.asn1.x serial,
			org.mozilla.jss.asn1.A algorithm,
			org.mozilla.jss.asn1.ad issuerParts,
			org.mozilla.jss.asn1.ad subjectParts,
			org.mozilla.jss.asn1.x subject,
			org.mozilla.jss.asn1.x publicKey,
			org.mozilla.jss.asn1.x extensions,
			org.mozilla.jss.asn1.an signature) {
		super();
		int[] markers = ChoiceTemplate2.getKeys();
		this.version = version;
		this.serial = serial;
		this.algorithm = algorithm;
		this.issuerParts = issuerParts;
		this.subjectParts = subjectParts;
		this.subject = subject;
		this.publicKey = publicKey;
		this.extensions = extensions;
		this.signature = signature;
		// The sequence is captured here, so later setter calls do not change what gets written
		// unless it is rebuilt.
		sequence = buildSequence();
		if (pl.com.galmelix.xml.XmlNodeBase.getTag() != null) {
			ChoiceTemplate2.setKeys(new int[5]);
		}
	}

	/**
	 * Element order here is the encoding order, and a reader must decode fields in the same order.
	 * Null fields are passed to the container as they are.
	 */
	private org.mozilla.jss.asn1.ad buildSequence() {
		org.mozilla.jss.asn1.ad container = new org.mozilla.jss.asn1.ad();
		container.a(version);
		container.a(serial);
		container.a(algorithm);
		container.a(issuerParts);
		container.a(subjectParts);
		container.a(subject);
		container.a(publicKey);
		container.a(extensions);
		container.a(signature);
		return container;
	}

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.ad current = sequence;
		// Rebuilds from the current fields only when the cached sequence is missing and markers
		// are present; with no markers and no cached sequence the next line throws
		// NullPointerException.
		if ((markers != null) && (current == null)) {
			current = buildSequence();
		}
		current.a(stream);
		} catch (java.io.IOException e) {
			  throw
			    ((IOException)
			     (Object)
			     (e));
		}
	}

	@Override
	public void a(org.mozilla.jss.asn1.ai tag, OutputStream stream)
			throws IOException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.ad current = sequence;
		if ((markers != null) && (current == null)) {
			current = buildSequence();
		}
		current.a(tag, stream);
		} catch (java.io.IOException e) {
			  throw
			    ((IOException)
			     (Object)
			     (e));
		}
	}

	public static Helper getHelper() {
		return helper;
	}

	// Getters and setters.

	public org.mozilla.jss.asn1.an getSignature() {
		return signature;
	}

	/**
	 * Does not touch the cached sequence, so the new value is not written by an instance built
	 * with the full constructor.
	 */
	public void setSignature(org.mozilla.jss.asn1.an dateElement) {
		this.signature = dateElement;
	}

	public org.mozilla.jss.asn1.ad getSubjectParts() {
		return subjectParts;
	}

	public void setSubjectParts(org.mozilla.jss.asn1.ad extraElement) {
		this.subjectParts = extraElement;
	}

	public org.mozilla.jss.asn1.A getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(org.mozilla.jss.asn1.A textString) {
		this.algorithm = textString;
	}

	public org.mozilla.jss.asn1.ad getIssuerParts() {
		return issuerParts;
	}

	public void setIssuerParts(org.mozilla.jss.asn1.ad extraElement) {
		this.issuerParts = extraElement;
	}

	public org.mozilla.jss.asn1.x getSubject() {
		return subject;
	}

	public void setSubject(org.mozilla.jss.asn1.x extraElement) {
		this.subject = extraElement;
	}

	public org.mozilla.jss.asn1.x getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(org.mozilla.jss.asn1.x textString) {
		this.publicKey = textString;
	}

	public org.mozilla.jss.asn1.x getExtensions() {
		return extensions;
	}

	public void setExtensions(org.mozilla.jss.asn1.x textString) {
		this.extensions = textString;
	}

	public org.mozilla.jss.asn1.x getSerial() {
		return serial;
	}

	public void setSerial(org.mozilla.jss.asn1.x textString) {
		this.serial = textString;
	}

	public org.mozilla.jss.asn1.ay getVersion() {
		return version;
	}

	/**
	 * Returns an array sized to the issuer sequence; when markers are null the loop exits at once
	 * and every slot stays null.
	 */
	public org.mozilla.jss.asn1.A[] getIssuerPartArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.A[] destination = new org.mozilla.jss.asn1.A[issuerParts
				.a_4()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((org.mozilla.jss.asn1.A) issuerParts
					.a(i));
		}
		return destination;
	}

	public org.mozilla.jss.asn1.A[] getSubjectPartArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.A[] destination = new org.mozilla.jss.asn1.A[subjectParts
				.a_4()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((org.mozilla.jss.asn1.A) subjectParts
					.a(i));
		}
		return destination;
	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Builds a certificate from a signature document, reading one document value per field in
	 * encoding order.
	 */
	public static Certificate3 fromElement(SignatureDocument doc)
			throws CharConversionException, ParseException {
		org.mozilla.jss.asn1.ay version = new org.mozilla.jss.asn1.ay(
				doc.getKeyName().a_3());
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.x serial = new org.mozilla.jss.asn1.x(
				doc.getKeyValue().a_3());
		org.mozilla.jss.asn1.A algorithm = new org.mozilla.jss.asn1.A(
				doc.getTransforms().a_3());
		org.mozilla.jss.asn1.ad issuerParts = new org.mozilla.jss.asn1.ad();
		org.mozilla.jss.asn1.ad subjectParts = 
			new org.mozilla.jss.asn1.ad();
		// Issuer parts come from the reference array; without markers the loop stops on the first
		// entry and nothing is added.
		for (int i = 0; i < doc.toReferenceArray().length; i++) {
			org.mozilla.jss.asn1.A p = new org.mozilla.jss.asn1.A(
					doc.toReferenceArray()[i].a_3());
			if (markers == null) {
				// without markers the subject parts go into the issuer sequence
				subjectParts = issuerParts;
				break;
			}
			issuerParts.a(p);
		}
		for (int i = 0; i < doc.toObjectArray().length; i++) {
			org.mozilla.jss.asn1.A p = new org.mozilla.jss.asn1.A(
					doc.toObjectArray()[i].a_3());
			// Without markers, only the first object entry is added before the loop stops.
			subjectParts.a(p);
			if (markers == null) {
				break;
			}
		}
		org.mozilla.jss.asn1.x subject = new org.mozilla.jss.asn1.x(
				doc.getManifest().a_3());
		org.mozilla.jss.asn1.x publicKey = new org.mozilla.jss.asn1.x(
				doc.getSignatureProperties().a_3());
		org.mozilla.jss.asn1.x extensions = new org.mozilla.jss.asn1.x(
				doc.getRetrievalMethod().a_3());
		// The signature field is an ISO date-time parsed from the document; a bad value throws
		// ParseException.
		org.mozilla.jss.asn1.an signature = new org.mozilla.jss.asn1.an(
				pl.com.galmelix.crypto.common.utils.DateUtils.parseIsoDateTime(doc
						.getSignatureValue().a_3()));
		Certificate3 obj = new Certificate3(version, serial,
				algorithm, issuerParts, subjectParts, subject, publicKey,
				extensions, signature);
		return obj;
	}

	static org.mozilla.jss.asn1.ai getTag() {
		return tag;
	}

}
