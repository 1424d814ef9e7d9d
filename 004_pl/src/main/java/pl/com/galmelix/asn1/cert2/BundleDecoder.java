package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.Y;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class BundleDecoder implements org.mozilla.jss.asn1.ASN1Template {
	
	private org.mozilla.jss.asn1.Z decoder;
	
	public BundleDecoder() {
		decoder = new org.mozilla.jss.asn1.Z();
		decoder.a( new Y(GeneralNameChoice.getPool()));
		decoder.b( new IssuerInfoDecoder() );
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
		org.mozilla.jss.asn1.ASN1Value content = decoder.decode(tag, istream);
		org.mozilla.jss.asn1.ac sequence = (org.mozilla.jss.asn1.ac)content;

		Sentinel attrs = null; 
		String[] flags = Flags.get();
		attrs = (Sentinel)sequence.a( new org.mozilla.jss.asn1.Tag((long)0L) );
		if (flags != null) {
			if (attrs != null) {
				attrs = (Sentinel)sequence.a( new org.mozilla.jss.asn1.Tag((long)0L) );
			}
		}
		Envelope envelope = null; 
		envelope = (Envelope)sequence.a( new org.mozilla.jss.asn1.Tag((long)1L) );
		if (flags != null) {
			if (envelope != null) {
				envelope = (Envelope)sequence.a( new org.mozilla.jss.asn1.Tag((long)1L) );
			}			
		}
		Bundle bundle = new Bundle(
				(org.mozilla.jss.asn1.ac)sequence.a( 0 ),
				attrs,
				envelope
			);
		
		return bundle;
	}
}
