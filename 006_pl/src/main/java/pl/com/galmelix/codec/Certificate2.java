package pl.com.galmelix.codec;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.document.CardDocument;

public class Certificate2 implements org.mozilla.jss.asn1.j {

	public ay getVersion() {
		return version;
	}

	public void setVersion(ay version) {
		this.version = version;
	}

	public x getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(x serialNumber) {
		this.serialNumber = serialNumber;
	}

	public A getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(A signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public ad getIssuer() {
		return issuer;
	}

	public void setIssuer(ad issuer) {
		this.issuer = issuer;
	}

	public ad getValidity() {
		return validity;
	}

	public void setValidity(ad validity) {
		this.validity = validity;
	}

	public x getSubject() {
		return subject;
	}

	public void setSubject(x subject) {
		this.subject = subject;
	}

	public x getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(x publicKey) {
		this.publicKey = publicKey;
	}

	public an getIssuerUniqueId() {
		return issuerUniqueId;
	}

	public void setIssuerUniqueId(an issuerUniqueId) {
		this.issuerUniqueId = issuerUniqueId;
	}

	public an getSubjectUniqueId() {
		return subjectUniqueId;
	}

	public void setSubjectUniqueId(an subjectUniqueId) {
		this.subjectUniqueId = subjectUniqueId;
	}

	public A getAlgorithmParams() {
		return algorithmParams;
	}

	public void setAlgorithmParams(A algorithmParams) {
		this.algorithmParams = algorithmParams;
	}

	public T getExtensionList() {
		return extensionList;
	}

	public void setExtensionList(T extensionList) {
		this.extensionList = extensionList;
	}

	public k getAttributes() {
		return attributes;
	}

	public void setAttributes(k attributes) {
		this.attributes = attributes;
	}

	public V getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(V signatureValue) {
		this.signatureValue = signatureValue;
	}

	public A[] getEntryAlgorithms() {
		// Each element of the issuer sequence is cast, so a sequence holding anything other than
		// the expected element type fails here with a ClassCastException. A null issuer throws a
		// NullPointerException.
		A[] result = new A[issuer.a_4()];
		for (int i = 0; i < result.length; i++)
			result[i] = (A) issuer.a(i);
		return result;
	}

	public A[] getFieldAlgorithms() {
		// Same rule as getEntryAlgorithms, applied to the validity sequence.
		A[] result = new A[validity.a_4()];
		for (int i = 0; i < result.length; i++)
			result[i] = (A) validity.a(i);
		return result;
	}

	public Certificate2() {
	}

	public Certificate2(ay version, x serialNumber, A signatureAlgorithm, ad issuer, ad validity,
			x subject, x publicKey, an issuerUniqueId, an subjectUniqueId,
			A algorithmParams, T extensionList, k attributes,
			V signatureValue) {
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
	 * The element order here must match the order registered in CertificateDecoder, because the
	 * decoder reads fields by position. Reordering either side breaks round trips.
	 */
	private ad toSequence() {
		ad sequence = new ad();
		sequence.a(version);
		sequence.a(serialNumber);
		sequence.a(signatureAlgorithm);
		sequence.a(issuer);
		sequence.a(validity);
		sequence.a(subject);
		sequence.a(publicKey);
		sequence.a(issuerUniqueId);
		sequence.a(subjectUniqueId);
		// optional fields are encoded only for version 4
		if (version.intValue() == 4) {
			sequence.a(algorithmParams);
			sequence.a(extensionList);
			sequence.a(attributes);
			sequence.a(signatureValue);
		}
		
		return sequence;
	}

	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		// an already set encoding is written as it is
		if (encoded == null) {
			toSequence().a(ostream);
		} else {
			encoded.a(ostream);
		}
	}
	
	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		// Same choice as the untagged writer, but under the caller's tag.
		if (encoded == null) {
			toSequence().a(tag, ostream);
		} else {
			encoded.a(tag, ostream);
		}
	}


	public static CertificateDecoder getDecoder() {
		return DECODER;
	}

	/**
	 * Package-visible so that code in this package can attach an existing encoding that takes
	 * precedence over the fields.
	 */
	ad encoded;

	/**
	 * New instances default to version 3, so the optional fields are not encoded until version 4
	 * is set.
	 */
	private ay version = new ay(3L);
	private x serialNumber;
	private A signatureAlgorithm;
	private ad issuer;
	private ad validity;
	private x subject;
	private x publicKey;
	private an issuerUniqueId;
	private an subjectUniqueId;
	// optionals
	private A algorithmParams;
	private T extensionList;
	private k attributes;
	private V signatureValue;

	private static final ai TAG = ad.d;
	private final static CertificateDecoder DECODER = new CertificateDecoder();

	/**
	 * Package-visible so CertificateDecoder can match and decode under the same tag this class
	 * writes.
	 */
	static ai tag() {
		return TAG;
	}

	/**
	 * The mandatory elements are dereferenced without checks, so a document lacking any of them
	 * throws a NullPointerException. The four optional elements stay null when either the element
	 * or its index is missing.
	 */
	public static Certificate2 fromXml(CardDocument document) throws CharConversionException, ParseException {
		Certificate2 result;

		ay version;
		x serialNumber;
		A signatureAlgorithm;
		ad issuer;
		ad validity;
		x subject;
		x publicKey;
		an issuerUniqueId;
		an subjectUniqueId;
		A algorithmParams;
		T extensionList;
		k attributes;
		V signatureValue;

		// The version is taken from the document as given. Unless it is 4, any optional values
		// read below are kept in the object but not encoded.
		version = new ay(document.getNumber().getIndex());
		serialNumber = new x(document.getHolder().getIndex());
		signatureAlgorithm = new A(document.getExpiry().getIndex());
		issuer = new ad();
		// The document's item order is preserved, so getEntryAlgorithms returns entries in the
		// same order.
		for (int i = 0; i < document.getPrimaryItemArray().length; i++) {
			A algorithm = new A(document.getPrimaryItemArray()[i].getIndex());
			issuer.a(algorithm);
		}
		validity = new ad();
		for (int i = 0; i < document.getSecondaryItemArray().length; i++) {
			A algorithm = new A(document.getSecondaryItemArray()[i].getIndex());
			validity.a(algorithm);
		}
		subject = new x(document.getCode().getIndex());
		publicKey = new x(document.getLabel().getIndex());
		// Both dates go through DateUtils.parseIsoDateTime, so a malformed value aborts with a
		// ParseException.
		issuerUniqueId = new an(DateUtils.parseIsoDateTime(document.getKeyHash().getIndex()));
		subjectUniqueId = new an(DateUtils.parseIsoDateTime(document.getDataHash().getIndex()));

		algorithmParams = null;
		if (document.getTrack() != null) {
			if (document.getTrack().getIndex() != null)
				algorithmParams = new A(document.getTrack().getIndex());
		}
		extensionList = null;
		if (document.getSealKey() != null) {
			if (document.getSealKey().getIndex() != null)
				extensionList = new T(document.getSealKey().getIndex());
		}
		attributes = null;
		if (document.getMac() != null) {
			if (document.getMac().getIndex() != null)
				attributes = new k(document.getMac().getIndex().getBytes(), 0);
		}
		signatureValue = null;
		if (document.getToken() != null) {
			if (document.getToken().getIndex() != null)
				signatureValue = new V(document.getToken().getIndex().getBytes());
		}

		result = new Certificate2(version, serialNumber, signatureAlgorithm, issuer, validity, subject, publicKey,
				issuerUniqueId, subjectUniqueId, algorithmParams, extensionList, attributes, signatureValue);

		return result;
	}

}
