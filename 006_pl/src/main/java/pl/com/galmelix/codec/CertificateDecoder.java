/*
 * CertificateDecoder is the JSS ASN1Template that turns an encoded Certificate2 back into an
 * object. Its constructor builds a SEQUENCE template of nine required elements followed by four
 * optional ones, in the order Certificate2.toSequence writes them. decode lets that template parse
 * the stream, then walks the elements with a running index, casts each to its type and passes all
 * thirteen to the Certificate2 constructor. The returned object's encoded field stays unset, so
 * re-encoding it rebuilds from the decoded values.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class CertificateDecoder implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * Element templates in encoded order, built once and reused by every decode call.
	 */
	private org.mozilla.jss.asn1.SEQUENCE.Template types;

	public CertificateDecoder() {
		types = new org.mozilla.jss.asn1.SEQUENCE.Template();
		types.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		types.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
		// signature algorithm
		types.addElement(org.mozilla.jss.asn1.UTF8String.getTemplate());
		// issuer
		types.addElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.asn1.UTF8String.getTemplate()));
		// validity
		types.addElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.asn1.UTF8String.getTemplate()));
		// Subject and public key are both PrintableString, followed by the two GeneralizedTime
		// values; the optional templates after them have distinct tags, so any subset present in
		// the input can still be matched.
		types.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
		types.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
		types.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
		types.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
		// optionals
		// algorithm identifier
		types.addOptionalElement(org.mozilla.jss.asn1.UTF8String.getTemplate());
		// extension values
		types.addOptionalElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
		// MAC
		types.addOptionalElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
		// signature
		types.addOptionalElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());

	}

	/**
	 * Accepts only the universal SEQUENCE tag that Certificate2 uses.
	 */
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return Certificate2.tag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream iStream) throws InvalidBERException, IOException {
		return decode(Certificate2.tag(), iStream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream iStream) throws InvalidBERException, IOException {
		// Optional elements missing from the input come back as null entries, so the sequence has
		// thirteen positions and pos stays aligned with the template.
		org.mozilla.jss.asn1.SEQUENCE sequence = (org.mozilla.jss.asn1.SEQUENCE) types.decode(tag, iStream);
		int pos = 0;
		org.mozilla.jss.asn1.INTEGER version = (org.mozilla.jss.asn1.INTEGER) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.PrintableString serialNumber = (org.mozilla.jss.asn1.PrintableString) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.UTF8String signalgAlgorithm = (org.mozilla.jss.asn1.UTF8String) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.SEQUENCE issuer = (org.mozilla.jss.asn1.SEQUENCE) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.SEQUENCE validity = (org.mozilla.jss.asn1.SEQUENCE) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.PrintableString subject = (org.mozilla.jss.asn1.PrintableString) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.PrintableString publicKey = (org.mozilla.jss.asn1.PrintableString) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.GeneralizedTime issuerUId = (org.mozilla.jss.asn1.GeneralizedTime) sequence.elementAt(pos++);
		org.mozilla.jss.asn1.GeneralizedTime subjectUId = (org.mozilla.jss.asn1.GeneralizedTime) sequence.elementAt(pos++);
		// Each optional slot is cast only when non-null, and pos still advances past absent ones
		// so later positions stay right.
		org.mozilla.jss.asn1.UTF8String algParams = null;
		org.mozilla.jss.asn1.ASN1Value decoded = sequence.elementAt(pos++);
		if (decoded != null)
			algParams = (org.mozilla.jss.asn1.UTF8String) decoded;
		org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensionList = null;
		decoded = sequence.elementAt(pos++);
		if (decoded != null)
			extensionList = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) decoded;
		org.mozilla.jss.asn1.BIT_STRING attributes = null;
		decoded = sequence.elementAt(pos++);
		if (decoded != null)
			attributes = (org.mozilla.jss.asn1.BIT_STRING) decoded;
		org.mozilla.jss.asn1.OCTET_STRING signatureValue = null;
		decoded = sequence.elementAt(pos++);
		if (decoded != null)
			signatureValue = (org.mozilla.jss.asn1.OCTET_STRING) decoded;
		// Arguments follow the Certificate2 constructor order; issuer and validity arrive as
		// SEQUENCEs of UTF8String, which getEntryAlgorithms and getFieldAlgorithms rely on.
		return new Certificate2(version, serialNumber, signalgAlgorithm, issuer, validity, subject, publicKey, issuerUId, subjectUId,
				algParams, extensionList, attributes, signatureValue);
	}
}
