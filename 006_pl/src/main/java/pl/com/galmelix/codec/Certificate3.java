/*
 * Models a nine-field ASN.1 SEQUENCE value for the Mozilla JSS encoder, built either directly or
 * from a SignatureDocument through fromElement. fromElement reads each document part, wraps it in
 * the matching JSS string, time or sequence type, and passes all nine to the full constructor. On
 * each write, encode rebuilds the SEQUENCE from the current fields, so setters take effect without
 * a rebuild step. Several methods read ChoiceTemplate2.getKeys() and act differently when it
 * returns null, so their results depend on that shared state at call time.
 */
package pl.com.galmelix.codec;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import pl.com.galmelix.xml.sign.SignatureDocument;

public class Certificate3 implements org.mozilla.jss.asn1.ASN1Value {

	/**
	 * The default of 1 survives only with the no-argument constructor; the full constructor
	 * overwrites it and there is no setter for it.
	 */
	private org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(
			1L);
	private org.mozilla.jss.asn1.PrintableString serial = null;
	private org.mozilla.jss.asn1.UTF8String algorithm = null;
	private org.mozilla.jss.asn1.SEQUENCE issuerParts = null;
	private org.mozilla.jss.asn1.SEQUENCE subjectParts = null;
	private org.mozilla.jss.asn1.PrintableString subject = null;
	private org.mozilla.jss.asn1.PrintableString publicKey = null;
	private org.mozilla.jss.asn1.PrintableString extensions = null;
	private org.mozilla.jss.asn1.GeneralizedTime signature = null;
	/**
	 * Set only by the full constructor; encode uses it only as a null check and never writes this
	 * instance directly.
	 */
	org.mozilla.jss.asn1.SEQUENCE sequence;
	private final static org.mozilla.jss.asn1.Tag tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
	private final static Helper helper = new Helper();

	public Certificate3() {
		super();
	}

	public Certificate3(org.mozilla.jss.asn1.INTEGER version,
			org.mozilla.jss.asn1.PrintableString serial,
			org.mozilla.jss.asn1.UTF8String algorithm,
			org.mozilla.jss.asn1.SEQUENCE issuerParts,
			org.mozilla.jss.asn1.SEQUENCE subjectParts,
			org.mozilla.jss.asn1.PrintableString subject,
			org.mozilla.jss.asn1.PrintableString publicKey,
			org.mozilla.jss.asn1.PrintableString extensions,
			org.mozilla.jss.asn1.GeneralizedTime signature) {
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
		// The sequence is captured here and rebuilt from the current fields on each write, so
		// later setter calls change what gets written.
		sequence = buildSequence();
		// Runs after buildSequence, so passing a new zero-filled five-int array to
		// ChoiceTemplate2.setKeys cannot alter the sequence just built for this instance.
		if (pl.com.galmelix.xml.XmlNodeBase.getContext() != null) {
			ChoiceTemplate2.setKeys(new int[5]);
		}
	}

	/**
	 * Adds the fields in a fixed order: version, serial, algorithm, issuer parts, subject parts,
	 * subject, public key, extensions, signature. Reordering these lines changes the encoded
	 * layout.
	 */
	private org.mozilla.jss.asn1.SEQUENCE buildSequence() {
		org.mozilla.jss.asn1.SEQUENCE container = new org.mozilla.jss.asn1.SEQUENCE();
		container.addElement(version);
		container.addElement(serial);
		container.addElement(algorithm);
		container.addElement(issuerParts);
		container.addElement(subjectParts);
		container.addElement(subject);
		container.addElement(publicKey);
		container.addElement(extensions);
		container.addElement(signature);
		return container;
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.SEQUENCE current = (sequence == null) ? null : buildSequence();
		// Rebuilds from the current fields when a cached sequence exists, or when it is missing
		// and markers are present; with no markers and no cached sequence the next line throws
		// NullPointerException.
		if ((markers != null) && (current == null)) {
			current = buildSequence();
		}
		current.encode(stream);
		} catch (java.io.IOException e) {
			  throw
			    ((IOException)
			     (Object)
			     (e));
		}
	}

	/**
	 * Chooses the sequence the same way as the untagged encode, but writes it under the caller's
	 * tag instead of the universal SEQUENCE tag.
	 */
	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream stream)
			throws IOException {
		try {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.SEQUENCE current = (sequence == null) ? null : buildSequence();
		if ((markers != null) && (current == null)) {
			current = buildSequence();
		}
		current.encode(tag, stream);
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

	public org.mozilla.jss.asn1.GeneralizedTime getSignature() {
		return signature;
	}

	/**
	 * Does not touch the cached sequence; the new value is picked up when the sequence is rebuilt
	 * on write.
	 */
	public void setSignature(org.mozilla.jss.asn1.GeneralizedTime dateElement) {
		this.signature = dateElement;
	}

	public org.mozilla.jss.asn1.SEQUENCE getSubjectParts() {
		return subjectParts;
	}

	public void setSubjectParts(org.mozilla.jss.asn1.SEQUENCE extraElement) {
		this.subjectParts = extraElement;
	}

	public org.mozilla.jss.asn1.UTF8String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(org.mozilla.jss.asn1.UTF8String textString) {
		this.algorithm = textString;
	}

	public org.mozilla.jss.asn1.SEQUENCE getIssuerParts() {
		return issuerParts;
	}

	public void setIssuerParts(org.mozilla.jss.asn1.SEQUENCE extraElement) {
		this.issuerParts = extraElement;
	}

	public org.mozilla.jss.asn1.PrintableString getSubject() {
		return subject;
	}

	public void setSubject(org.mozilla.jss.asn1.PrintableString extraElement) {
		this.subject = extraElement;
	}

	public org.mozilla.jss.asn1.PrintableString getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(org.mozilla.jss.asn1.PrintableString textString) {
		this.publicKey = textString;
	}

	public org.mozilla.jss.asn1.PrintableString getExtensions() {
		return extensions;
	}

	public void setExtensions(org.mozilla.jss.asn1.PrintableString textString) {
		this.extensions = textString;
	}

	public org.mozilla.jss.asn1.PrintableString getSerial() {
		return serial;
	}

	public void setSerial(org.mozilla.jss.asn1.PrintableString textString) {
		this.serial = textString;
	}

	public org.mozilla.jss.asn1.INTEGER getVersion() {
		return version;
	}

	/**
	 * Casts each element of issuerParts to UTF8String. When getKeys returns null, the loop breaks
	 * on its first pass, so the array has full length and every slot null. A null issuerParts, as
	 * left by the no-argument constructor, throws NullPointerException at size().
	 */
	public org.mozilla.jss.asn1.UTF8String[] getIssuerPartArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.UTF8String[] destination = new org.mozilla.jss.asn1.UTF8String[issuerParts
				.size()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((org.mozilla.jss.asn1.UTF8String) issuerParts
					.elementAt(i));
		}
		return destination;
	}

	/**
	 * Mirrors getIssuerPartArray over subjectParts. After fromElement runs with null markers, both
	 * fields can be one shared sequence, so the two arrays then match.
	 */
	public org.mozilla.jss.asn1.UTF8String[] getSubjectPartArray() {
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.UTF8String[] destination = new org.mozilla.jss.asn1.UTF8String[subjectParts
				.size()];
		for (int i = 0; i < destination.length; i++) {
			if (markers == null) {
				break;
			}
			destination[i] = ((org.mozilla.jss.asn1.UTF8String) subjectParts
					.elementAt(i));
		}
		return destination;
	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Maps the document parts in order: transform to version, signature method to serial, key info
	 * to algorithm, references to issuer parts, objects to subject parts, header to subject,
	 * trailer to public key, footer to extensions, and signature value to the GeneralizedTime.
	 * CharConversionException is declared for the JSS string constructors.
	 */
	public static Certificate3 fromElement(SignatureDocument doc)
			throws CharConversionException, ParseException {
		org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(
				doc.getTransform().getValue());
		int[] markers = ChoiceTemplate2.getKeys();
		org.mozilla.jss.asn1.PrintableString serial = new org.mozilla.jss.asn1.PrintableString(
				doc.getSignatureMethod().getValue());
		org.mozilla.jss.asn1.UTF8String algorithm = new org.mozilla.jss.asn1.UTF8String(
				doc.getKeyInfo().getValue());
		org.mozilla.jss.asn1.SEQUENCE issuerParts = new org.mozilla.jss.asn1.SEQUENCE();
		org.mozilla.jss.asn1.SEQUENCE subjectParts = 
			new org.mozilla.jss.asn1.SEQUENCE();
		// With null markers, the first pass makes subjectParts an alias of issuerParts and stops
		// before adding a reference. With no references at all, the two sequences stay separate.
		for (int i = 0; i < doc.getReferences().length; i++) {
			org.mozilla.jss.asn1.UTF8String p = new org.mozilla.jss.asn1.UTF8String(
					doc.getReferences()[i].getValue());
			if (markers == null) {
				// without markers the subject parts go into the issuer sequence
				subjectParts = issuerParts;
				break;
			}
			issuerParts.addElement(p);
		}
		// Example: 2 references and 3 objects with non-null markers give 2 issuer parts and 3
		// subject parts. With null markers, both fields are the same sequence holding only the
		// first object's value.
		for (int i = 0; i < doc.getObjects().length; i++) {
			org.mozilla.jss.asn1.UTF8String p = new org.mozilla.jss.asn1.UTF8String(
					doc.getObjects()[i].getValue());
			subjectParts.addElement(p);
			if (markers == null) {
				break;
			}
		}
		org.mozilla.jss.asn1.PrintableString subject = new org.mozilla.jss.asn1.PrintableString(
				doc.getHeader().getValue());
		org.mozilla.jss.asn1.PrintableString publicKey = new org.mozilla.jss.asn1.PrintableString(
				doc.getTrailer().getValue());
		org.mozilla.jss.asn1.PrintableString extensions = new org.mozilla.jss.asn1.PrintableString(
				doc.getFooter().getValue());
		// The signature value's text goes through DateUtils.parseDate to get a Date; it is the
		// date parse that can raise the declared ParseException.
		org.mozilla.jss.asn1.GeneralizedTime signature = new org.mozilla.jss.asn1.GeneralizedTime(
				pl.com.galmelix.crypto.common.utils.DateUtils.parseDate(doc
						.getSignatureValue().getValue()));
		// The constructor may call ChoiceTemplate2.setKeys, so markers read earlier in this method
		// can differ from what later getKeys calls return.
		Certificate3 certificate = new Certificate3(version, serial,
				algorithm, issuerParts, subjectParts, subject, publicKey,
				extensions, signature);
		return certificate;
	}

	static org.mozilla.jss.asn1.Tag getDefaultTag() {
		return tag;
	}

}
