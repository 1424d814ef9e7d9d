/*
 * Decodes the nine-element SEQUENCE written by Envelope back into an Envelope. The template lists
 * the element types in the order that Envelope's constructor and buildSequence use, and decode
 * reads them back by position. Changing one side without the other shifts every later element and
 * makes the casts fail.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.UTF8String;

public class EnvelopeDecoder implements ASN1Template {
	/**
	 * No element is added as optional, so input that lacks any of the nine fields fails inside the
	 * template's decode before reaching the casts.
	 */
	private SEQUENCE.Template encoded = new SEQUENCE.Template();

	public EnvelopeDecoder()
    {
		encoded.addElement( INTEGER.getTemplate() );
		encoded.addElement( PrintableString.getTemplate() );
		encoded.addElement( UTF8String.getTemplate() );
    	// Key data and attributes are both SEQUENCE OF UTF8String, which is what getKeyDataItems
    	// and getAttributeItems cast their elements to.
    	encoded.addElement( new SEQUENCE.OF_Template( UTF8String.getTemplate() ));
		encoded.addElement( new SEQUENCE.OF_Template( UTF8String.getTemplate() ));
		encoded.addElement( PrintableString.getTemplate() );
		encoded.addElement( PrintableString.getTemplate() );
		encoded.addElement( PrintableString.getTemplate() );
		encoded.addElement(GeneralizedTime.getTemplate());
    }	
	
	public boolean tagMatch(Tag tag) {
		return Envelope.sequenceTagValue().equals( tag );
	}

	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(Envelope.sequenceTagValue(), ins);
	}

	public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
		int index;
		SEQUENCE template = (SEQUENCE) encoded.decode(tag, ins);
		index = 0;
		// index runs from 0 to 8, one step per field, so each cast lines up with the template
		// entry added at the same position.
		INTEGER version = (INTEGER) template.elementAt(index++);
		PrintableString iv = (PrintableString) template.elementAt(index++);
		UTF8String salt = (UTF8String) template.elementAt(index++);
		SEQUENCE keyData = (SEQUENCE) template.elementAt(index++);
		SEQUENCE attributes = (SEQUENCE) template.elementAt(index++);
		PrintableString iterations = (PrintableString) template.elementAt(index++);
		PrintableString mac = (PrintableString) template.elementAt(index++);
		PrintableString checksum = (PrintableString) template.elementAt(index++);
		GeneralizedTime label = (GeneralizedTime) template.elementAt(index++);
		
		// The full constructor stores these values as the encoding, so re-encoding writes the
		// decoded fields in the same order.
		return new Envelope(version,iv,salt,keyData,attributes,iterations,mac,checksum,label);		
	}
}
