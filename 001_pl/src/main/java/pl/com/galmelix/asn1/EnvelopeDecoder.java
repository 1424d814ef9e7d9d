/*
 * Decodes an envelope SEQUENCE into an Envelope2: a required MessageRecord followed by an optional
 * ContentInfo.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {
	
	org.mozilla.jss.asn1.SEQUENCE.Template decoders;
	
	public EnvelopeDecoder(){
		decoders = new org.mozilla.jss.asn1.SEQUENCE.Template();
		decoders.addElement(MessageRecord.getDecoder());	
		decoders.addOptionalElement(org.mozilla.jss.pkcs7.ContentInfo.getTemplate());
	}
	
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return Envelope2.TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(Envelope2.TAG,istream);
	}
	
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode (org.mozilla.jss.asn1.Tag tag, InputStream istream)
		    throws InvalidBERException,
		           IOException
	{
	    // The tag argument lets a caller decode an implicitly tagged envelope; the one-argument
	    // overload passes the SEQUENCE tag.
	    org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE)decoders.decode(tag, istream);
	    Envelope2 envelope = new Envelope2((MessageRecord)seq.elementAt(0));
	    MessageRecord header = envelope.getHeader();
	    
	    // Only header versions 0 and 1 take the signer. For them an absent ContentInfo makes
	    // setSigner throw NullPointerException, and for any other version a decoded ContentInfo is
	    // discarded.
	    if(header.getVersion().intValue() == 0 || header.getVersion().intValue() == 1){
	    	envelope.setSigner((org.mozilla.jss.pkcs7.ContentInfo)seq.elementAt(1));
	    }	    
	    return envelope;
	}
	
}
