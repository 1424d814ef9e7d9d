/*
 * Turns the SEQUENCE written by CertificateInfo2 back into an instance. The constructor builds a
 * positional template with nine required elements followed by four optional ones, mirroring
 * buildSequence. decode parses with that template, reads each slot by index, and passes the values
 * to CertificateInfo2's full constructor. tagMatch and the one-argument decode both use
 * CertificateInfo2's SEQUENCE tag.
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
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class CertificateInfoDecoder implements ASN1Template { 

	/**
	 * Element order must match CertificateInfo2.buildSequence, since both sides rely on position
	 * alone.
	 */
	private SEQUENCE.Template templateSet= new SEQUENCE.Template();
    
	public CertificateInfoDecoder() {
		templateSet.addElement(INTEGER.getTemplate());
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(UTF8String.getTemplate());
		// Issuer and subject decode as sequences of UTF8String, which is what getIssuerElements
		// and getSubjectElements cast to.
		templateSet.addElement( new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		templateSet.addElement( new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(GeneralizedTime.getTemplate());
		templateSet.addElement(GeneralizedTime.getTemplate());
		// Being optional lets nine-element (version 3) encodings decode; slots that are absent
		// come back as null.
		templateSet.addOptionalElement(UTF8String.getTemplate());
		templateSet.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
		templateSet.addOptionalElement(BIT_STRING.getTemplate());
		templateSet.addOptionalElement(OCTET_STRING.getTemplate());
	}

	/**
	 * True only for the universal SEQUENCE tag.
	 */
	public boolean tagMatch(Tag tagNum) {
		return CertificateInfo2.defaultTag().equals(tagNum);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(CertificateInfo2.defaultTag(), istream);
	}

	/**
	 * The template throws InvalidBERException when the outer tag differs from implicitTag or an
	 * element does not fit its slot.
	 */
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq;
		seq= (SEQUENCE) templateSet.decode(implicitTag, istream);

		INTEGER version = (INTEGER) seq.elementAt(0);
		PrintableString serialNumber = (PrintableString) seq.elementAt(1);
		UTF8String signatureAlgorithm = (UTF8String) seq.elementAt(2);
		SEQUENCE issuer = (SEQUENCE) seq.elementAt(3);
		SEQUENCE subject = (SEQUENCE) seq.elementAt(4);
		PrintableString notBefore = (PrintableString) seq.elementAt(5);
		PrintableString notAfter = (PrintableString) seq.elementAt(6);
		GeneralizedTime issuerUniqueId = (GeneralizedTime) seq.elementAt(7);
		GeneralizedTime subjectUniqueId = (GeneralizedTime) seq.elementAt(8);
		UTF8String extensionId = null;
		// Missing optional elements stay null here; the decoded version is not checked against
		// whether the extensions are present.
		if (seq.elementAt(9) != null) {
			extensionId = (UTF8String) seq.elementAt(9);
		}
		OBJECT_IDENTIFIER extensionSet = null;
		if (seq.elementAt(10) != null) {
			extensionSet = (OBJECT_IDENTIFIER) seq.elementAt(10);
		}
		BIT_STRING extensionBytes = null;
		if (seq.elementAt(11) != null) {
			extensionBytes = (BIT_STRING) seq.elementAt(11);
		}
		OCTET_STRING extensionSignature = null;
		if (seq.elementAt(12) != null) {
			extensionSignature = (OCTET_STRING) seq.elementAt(12);
		}

		return new CertificateInfo2(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore, notAfter, issuerUniqueId, subjectUniqueId, extensionId, extensionSet, extensionBytes, extensionSignature);
	}
}
