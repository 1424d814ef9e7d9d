/*
 * Decodes a two-element SEQUENCE, an object identifier followed by a value of any type, into a
 * RecipientEntry.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class RecipientEntryDecoder implements ASN1Template {
	private SEQUENCE.Template encoded = new SEQUENCE.Template();

	public RecipientEntryDecoder()
    {
        encoded.addElement( OBJECT_IDENTIFIER.getTemplate() );
        // ANY accepts whatever element follows the identifier and keeps it undecoded, so
        // RecipientEntry.getKeyInfo returns it as an ANY for the caller to decode.
        encoded.addElement(  ANY.getTemplate() );
    }	
	
	 /**
     * Overridden from h.
     */
	public boolean tagMatch(Tag tag) {
		return RecipientEntry.tagValue().equals( tag );
	}

	/**
     * Overridden from h.
     */
	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(RecipientEntry.tagValue(), ins);
	}

	/**
	 * Element 0 must be the identifier and element 1 the ANY, in the order the template lists
	 * them.
	 */
	public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
		// Handle seq
		SEQUENCE seq = (SEQUENCE) encoded.decode(tag, ins);
		
		// Populate return object
		return new RecipientEntry((OBJECT_IDENTIFIER)seq.elementAt(0),
				(ANY)seq.elementAt(1));
	}
	
	

}
