/*
 * Reads the layout that EncodableSequence.encode writes: a version, an AlgorithmIdentifier, an
 * optional OBJECT IDENTIFIER, an optional INTEGER, a BOOLEAN and an optional [0] list of
 * extensions. decode maps the six positions of the decoded SEQUENCE onto a new EncodableSequence
 * and skips absent optional fields, so the constructor's defaults stay in place.
 */
package pl.com.galmelix.encoding;

import pl.com.galmelix.asn1.AlgorithmIdentifier;

public class SequenceDecoder implements org.mozilla.jss.asn1.ASN1Template {


	org.mozilla.jss.asn1.SEQUENCE.Template codecMap = new org.mozilla.jss.asn1.SEQUENCE.Template();

	public SequenceDecoder() {
		org.mozilla.jss.asn1.INTEGER.Template ver =
			(org.mozilla.jss.asn1.INTEGER.Template) org.mozilla.jss.asn1.INTEGER.getTemplate();
		org.mozilla.jss.asn1.INTEGER defaultVer =
			new org.mozilla.jss.asn1.INTEGER( EncodableSequence.getDefaultVersionValue() );
		codecMap.addElement(ver, defaultVer);

		codecMap.addElement(AlgorithmIdentifier.getDecoder());

		// The optional elements are told apart by tag: an OBJECT IDENTIFIER fills position 2, and
		// an INTEGER after the subject fills position 3.
		codecMap.addOptionalElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());

		codecMap.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());

		org.mozilla.jss.asn1.BOOLEAN.Template extensionsFlag = org.mozilla.jss.asn1.BOOLEAN.getTemplate();
		org.mozilla.jss.asn1.BOOLEAN defaultExtensionsFlag =  new org.mozilla.jss.asn1.BOOLEAN(false);
		// A missing BOOLEAN decodes as false, matching encode, which writes the flag only when it
		// is true.
		codecMap.addElement(extensionsFlag,  defaultExtensionsFlag);

		// Matches the [0] tag that encode puts in place of the SEQUENCE tag; each member is
		// decoded as an Extension, which the casts in findExtension rely on.
		org.mozilla.jss.asn1.SEQUENCE.OF_Template extensions = new org.mozilla.jss.asn1.SEQUENCE.OF_Template( org.mozilla.jss.pkix.cert.Extension.getTemplate() );
		codecMap.addOptionalElement(
				new org.mozilla.jss.asn1.Tag(0),
			 	extensions);
	}


	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return (EncodableSequence.sequenceTag.equals(tag));
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream)
		throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		return decode(EncodableSequence.sequenceTag, istream);
	}
	@Override
	public
	org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,
				      java.io.InputStream istream)
		throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

		// Absent optional elements come back as null, so the positions stay fixed at 0 to 5
		// whatever the input holds.
		org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE) codecMap.decode(tag, istream);

		AlgorithmIdentifier subject = (AlgorithmIdentifier)seq.elementAt(1);
		EncodableSequence 	es = new EncodableSequence(subject);
		es.setVersion((org.mozilla.jss.asn1.INTEGER) seq.elementAt(0));
		org.mozilla.jss.asn1.ASN1Value element =  seq.elementAt(2);
		if (element != null)
			es.setAlgorithm( (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) seq.elementAt(2));
		element = seq.elementAt(3);
		if (element != null)
			es.setSerialNumber( (org.mozilla.jss.asn1.INTEGER) seq.elementAt(3));
		es.setExtensionFlag((org.mozilla.jss.asn1.BOOLEAN) seq.elementAt(4));
		element = seq.elementAt(5);
		// Set only when present; otherwise the empty list from the constructor stays, since
		// setExtensions refuses null.
		if (element != null)
			es.setExtensions((org.mozilla.jss.asn1.SEQUENCE) seq.elementAt(5));

		return es;
	}

}
