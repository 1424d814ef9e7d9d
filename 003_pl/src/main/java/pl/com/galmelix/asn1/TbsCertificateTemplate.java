/*
 * Reads an encoded TbsCertificate back from a stream using JSS templates. The constructor builds a
 * SEQUENCE template of nine mandatory and four optional elements, in the same order that
 * TbsCertificate.buildEncoding writes them. decode lets that template parse the bytes, then picks
 * the elements out by index and passes them to the full TbsCertificate constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.PrintableString;

public class TbsCertificateTemplate implements ASN1Template {

	private SEQUENCE.Template templateSet;

	public TbsCertificateTemplate() {
		templateSet = new SEQUENCE.Template();
		templateSet.addElement(INTEGER.getTemplate());
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(UTF8String.getTemplate());
		// Issuer and validity are SEQUENCE OF UTF8String, which is what getEntries and
		// getSubEntries cast their elements to.
		templateSet.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		templateSet.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(PrintableString.getTemplate());
		templateSet.addElement(GeneralizedTime.getTemplate());
		templateSet.addElement(GeneralizedTime.getTemplate());
		
		// optional elements
		templateSet.addOptionalElement(UTF8String.getTemplate());
		templateSet.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
		templateSet.addOptionalElement(BIT_STRING.getTemplate());
		templateSet.addOptionalElement(OCTET_STRING.getTemplate());
		
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Matches only the universal SEQUENCE tag, the same one TbsCertificate.getTag reports.
		return TbsCertificate.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(TbsCertificate.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag impTag, InputStream istream)
			throws InvalidBERException, IOException {
		
		// The indices below follow the template order; reordering either the template or
		// buildEncoding breaks these casts.
		SEQUENCE nodes= (SEQUENCE) templateSet.decode(impTag, istream);

		INTEGER version= (INTEGER) nodes.elementAt(0);
		PrintableString serialNumber= (PrintableString) nodes.elementAt(1);
		UTF8String signature= (UTF8String) nodes.elementAt(2);
		SEQUENCE issuer= (SEQUENCE) nodes.elementAt(3);
		SEQUENCE validity= (SEQUENCE) nodes.elementAt(4);
		PrintableString subject= (PrintableString) nodes.elementAt(5);
		PrintableString publicKey= (PrintableString) nodes.elementAt(6);
		GeneralizedTime issuerUniqueId= (GeneralizedTime) nodes.elementAt(7);
		GeneralizedTime subjectUniqueId= (GeneralizedTime) nodes.elementAt(8);
		
		UTF8String optionalOid=null;
		OBJECT_IDENTIFIER optionalBits=null;
		BIT_STRING optionalTags=null;
		OCTET_STRING optionalValue=null;

		// Optional elements that are absent come back as null entries. Present ones are kept
		// whatever the version value is, so a record decoded with version 3 and optional elements
		// drops them again on encode.
		if(nodes.elementAt(9)!=null)
			optionalOid= (UTF8String) nodes.elementAt(9);

		if(nodes.elementAt(10)!=null)
			optionalBits= (OBJECT_IDENTIFIER) nodes.elementAt(10);

		if(nodes.elementAt(11)!=null)
			optionalTags= (BIT_STRING) nodes.elementAt(11);
		
		if(nodes.elementAt(12)!=null)
			optionalValue= (OCTET_STRING) nodes.elementAt(12);

		
		return new TbsCertificate(version,serialNumber,signature,issuer,validity,subject,publicKey,
								issuerUniqueId,subjectUniqueId,
								optionalOid,optionalBits,optionalTags,optionalValue);
	}

}
