/*
 * Holds a MessageRecord header and an optional PKCS #7 ContentInfo, encodes them as a DER
 * SEQUENCE, and unpacks the signed payload on demand. The ContentInfo is read as SignedData whose
 * encapsulated content is an OCTET STRING holding a DER-encoded SignatureDocument, which decode
 * and parse reach by decoding these nested layers in turn. Whole envelopes are decoded through the
 * shared EnvelopeDecoder returned by getDecoder.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ANY;

public class Envelope2 implements org.mozilla.jss.asn1.ASN1Value {

	private MessageRecord header;
	private org.mozilla.jss.pkcs7.ContentInfo signer;
	
	final static org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;

	public void setHeader(MessageRecord header) {
		this.header = header;
	}
	public MessageRecord getHeader() {
		return header;
	}
	public void setSigner(org.mozilla.jss.pkcs7.ContentInfo signer) {
		// Only this setter rejects null; the two-argument constructor stores its signer as given.
		this.requireNonNull(signer);
		this.signer = signer;
	}
	public org.mozilla.jss.pkcs7.ContentInfo getSigner() {
		return signer;
	}
	
	public boolean hasSigner(){
		return this.signer != null;
	}
	
	/**
	 * Returns null when no signer is set; otherwise each call decodes the ContentInfo again, since
	 * nothing decoded is kept on the object.
	 */
	public SignatureDocument decode() throws org.mozilla.jss.asn1.InvalidBERException{
		if(this.signer == null) return null;
		org.mozilla.jss.pkcs7.SignedData u = (org.mozilla.jss.pkcs7.SignedData) signer.getContent().decodeWith(new org.mozilla.jss.pkcs7.SignedData.Template());
		// The encapsulated content must be an OCTET STRING; its raw bytes are then parsed as a
		// SignatureDocument SEQUENCE by ItemDecoder.
		org.mozilla.jss.asn1.OCTET_STRING encaps = (org.mozilla.jss.asn1.OCTET_STRING)u.getContentInfo().getContent().decodeWith(new org.mozilla.jss.asn1.OCTET_STRING.Template());
		ANY decoder = new ANY(encaps.toByteArray());
		return (SignatureDocument) decoder.decodeWith(new ItemDecoder());
	}
	
	/**
	 * Does the same unwrapping as decode, for callers that already hold the SignedData, for
	 * example from getSignerData.
	 */
	public static SignatureDocument parse(org.mozilla.jss.pkcs7.SignedData u) throws org.mozilla.jss.asn1.InvalidBERException{
		org.mozilla.jss.asn1.OCTET_STRING encaps = (org.mozilla.jss.asn1.OCTET_STRING)u.getContentInfo().getContent().decodeWith(new org.mozilla.jss.asn1.OCTET_STRING.Template());
		ANY decoder = new ANY(encaps.toByteArray());
		return (SignatureDocument) decoder.decodeWith(new ItemDecoder());
	}

	public org.mozilla.jss.pkcs7.SignedData getSignerData() throws org.mozilla.jss.asn1.InvalidBERException{
		if(this.signer == null) return null;
		return (org.mozilla.jss.pkcs7.SignedData) signer.getContent().decodeWith(new org.mozilla.jss.pkcs7.SignedData.Template());
	}

	public Envelope2(MessageRecord m){
		this.header = m;
		this.signer = null;			
	}
	
	public Envelope2(MessageRecord m, org.mozilla.jss.pkcs7.ContentInfo signer){
		this.header = m;
		this.signer = signer;
	}
	
	
	@Override
	public void encode(java.io.OutputStream os)
			throws java.io.IOException {
		this.encode(TAG,os);
	}
	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag,
			java.io.OutputStream os) throws java.io.IOException {
		// The signer is added only when present, so an envelope without one encodes as a
		// one-element SEQUENCE; the tag argument lets a caller replace the SEQUENCE tag for
		// implicit tagging.
		org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();
		seq.addElement(header);
		if(this.signer != null) seq.addElement(signer);
		seq.encode(tag, os);
	}
	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return TAG;
	}
	
	private void requireNonNull(Object o)
	{
	    if (o == null)
	        throw new NullPointerException();
	  }
	
	  private static final EnvelopeDecoder DECODER = new EnvelopeDecoder ();
	  
	  public static EnvelopeDecoder getDecoder ()
	  {
	    return DECODER;
	  }
}
