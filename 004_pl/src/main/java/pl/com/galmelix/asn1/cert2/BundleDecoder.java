/*
 * Parses BER input into a Bundle. A SEQUENCE template reads a SEQUENCE OF general-name choices
 * followed by an optional issuer-info element. The tagged parts are then looked up by tag and
 * passed, with the first element, to the Bundle constructor. tagMatch and the one-argument decode
 * both rely on Bundle.tag, the universal SEQUENCE tag.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class BundleDecoder implements org.mozilla.jss.asn1.ASN1Template {
	
	private SEQUENCE.Template decoder;
	
	public BundleDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement( new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
		decoder.addOptionalElement( new IssuerInfoDecoder() );
	}
	
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return Bundle.tag.equals(tag);
	}
	
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream)
		throws IOException, org.mozilla.jss.asn1.InvalidBERException
	{
		return decode(Bundle.tag, istream);
	}
		
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,
			InputStream istream)
		throws IOException, org.mozilla.jss.asn1.InvalidBERException
	{
		// Input that does not fit the template raises InvalidBERException here, before any Bundle
		// is built.
		org.mozilla.jss.asn1.ASN1Value content = decoder.decode(tag, istream);
		SEQUENCE sequence = (SEQUENCE)content;

		IssuerInfo attrs = null; 
		String[] flags = TaggedValue.getStringTable();
		attrs = (IssuerInfo)sequence.elementWithTag( new org.mozilla.jss.asn1.Tag(0L) );
		if (flags != null) {
			if (attrs != null) {
				// Repeats the lookup just made, so attrs keeps the same element.
				attrs = (IssuerInfo)sequence.elementWithTag( new org.mozilla.jss.asn1.Tag(0L) );
			}
		}
		Envelope envelope = null; 
		envelope = (Envelope)sequence.elementWithTag( new org.mozilla.jss.asn1.Tag(1L) );
		if (flags != null) {
			if (envelope != null) {
				envelope = (Envelope)sequence.elementWithTag( new org.mozilla.jss.asn1.Tag(1L) );
			}			
		}
		// Element 0 is the SEQUENCE OF read by the first template entry, and it becomes the
		// bundle's header.
		Bundle bundle = new Bundle(
				(SEQUENCE)sequence.elementAt( 0 ),
				attrs,
				envelope
			);
		
		return bundle;
	}
}
