/*
 * Decodes a DER SEQUENCE into a Record, reversing Record.encode. Its fields are a version INTEGER
 * with a default, a KeyValuePair, an optional OBJECT IDENTIFIER label, an optional INTEGER serial,
 * a BOOLEAN defaulting to false and an optional [0] SEQUENCE OF Extension.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class RecordDecoder implements org.mozilla.jss.asn1.ASN1Template {
	
	org.mozilla.jss.asn1.SEQUENCE.Template decoders;
	
	public RecordDecoder(){
		decoders = new org.mozilla.jss.asn1.SEQUENCE.Template();
		// The default comes from Record's DEFAULT_VERSION of 1, so an encoding with no INTEGER
		// before the KeyValuePair decodes as version 1.
		decoders.addElement((org.mozilla.jss.asn1.INTEGER.Template) org.mozilla.jss.asn1.INTEGER.getTemplate(),new org.mozilla.jss.asn1.INTEGER(Record.getVersionTag()));
		decoders.addElement(KeyValuePair.getDecoder());
		decoders.addOptionalElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());	
		decoders.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		decoders.addElement(org.mozilla.jss.asn1.BOOLEAN.getTemplate(),new org.mozilla.jss.asn1.BOOLEAN(false));
		
		org.mozilla.jss.asn1.SEQUENCE.OF_Template w = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate());
		decoders.addOptionalElement(new org.mozilla.jss.asn1.Tag(0), w); 
	}
	
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return Record.TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(Record.TAG, istream);
	}
	
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode (org.mozilla.jss.asn1.Tag tag, InputStream istream)
		    throws InvalidBERException,
		           IOException
	{
	    org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE)decoders.decode(tag, istream);
	    // Indexes follow the template. Absent optional fields come back as null and are skipped,
	    // which leaves the constructor's values in place: no label, no serial and empty items. The
	    // defaulted fields at indexes 0 and 4 are always set.
	    Record record = new Record((KeyValuePair)seq.elementAt(1));	    
	    Object o;
	    record.setVersion((org.mozilla.jss.asn1.INTEGER)seq.elementAt(0));
	    if( (o = seq.elementAt(2) ) != null )
	    	record.setLabel((org.mozilla.jss.asn1.OBJECT_IDENTIFIER)o);
	    if( (o = seq.elementAt(3) ) != null )
	    	record.setSerial((org.mozilla.jss.asn1.INTEGER)o);
	    record.setFlags((org.mozilla.jss.asn1.BOOLEAN)seq.elementAt(4));
	    if( (o = seq.elementAt(5) ) != null )
	    	record.setItems((org.mozilla.jss.asn1.SEQUENCE)o);
	    
	    return record;
	}
	
}
