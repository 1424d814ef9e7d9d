/*
 * Models a message holding a version and an optional PKCS#7 ContentInfo. Encoding writes a
 * SEQUENCE with the version first, and adds the ContentInfo only when one is held. Decoding the
 * content goes through several layers: the ContentInfo content is read as SignedData, and the
 * content of its inner ContentInfo is read as an OCTET_STRING. Those octets are then parsed again
 * with TbsCertificateTemplate into a TbsCertificate2. One decoding template is built in a static
 * initializer and shared by all callers.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

/*
SignedMessage ::= SEQUENCE { 
version OptionalTagged
signedData ContentInfo OPTIONAL
}
 */

public class SignedMessage implements ASN1Value {

	/**
	 * Version
	 */
	private OptionalTagged version;

	/**
	 * Content Info (contains signed data)
	 */
	private ContentInfo contentInfo;

	/**
	 * Tag
	 */
	static final Tag TAG = SEQUENCE.TAG;
	

	/**
	 * 
	 * Getters and Setters
	 * 
	 */
	public void setVersion(OptionalTagged version) {
		this.version = version;
	}

	public OptionalTagged getVersion() {
		return version;
	}

	public void setContentInfo(ContentInfo contentInfo) {

		// Null is refused with a NullPointerException here, even though the two-argument
		// constructor accepts a null ContentInfo.
		requireNonNull(contentInfo);
		this.contentInfo = contentInfo;
	}

	public ContentInfo getContentInfo2() {
		return contentInfo;
	}

	public boolean hasContentInfo() {

		return (contentInfo != null);
	}

    /*
     * Decode the content signed in the held ContentInfo (as SignedData) into TbsCertificate2
     */
    public TbsCertificate2 decodeContent() throws InvalidBERException {

		ContentInfo contentInfoLme;
		contentInfoLme = contentInfo;
		// With no ContentInfo there is nothing to decode, so the method returns null instead of
		// throwing.
		if (contentInfoLme == null) {
			return null;
		}

		OCTET_STRING data;
		data = (OCTET_STRING) ((SignedData) contentInfoLme.getContent().decodeWith(
				new SignedData.Template())).getContentInfo().getContent().decodeWith(
				new OCTET_STRING.Template());
		ANY contentDecoder;
		// The octets are wrapped in ANY so they can be parsed again with a template, which means
		// they must form one complete encoded value.
		contentDecoder = new ANY(data.toByteArray());
		return ((TbsCertificate2) contentDecoder.decodeWith((new TbsCertificateTemplate())));
	}

	/*
	 * Decode the signed content of the given SignedData into TbsCertificate2
	 */
	public static TbsCertificate2 decodeSignedContent(org.mozilla.jss.pkcs7.SignedData signedData) throws InvalidBERException {
		OCTET_STRING data;
		// Does the same as the inner half of decodeContent, but starts from a SignedData that is
		// already decoded, so it needs no SignedMessage instance.
		data = (OCTET_STRING) signedData.getContentInfo().getContent().decodeWith(new OCTET_STRING.Template());
		ANY contentDecoder;
		contentDecoder = new ANY(data.toByteArray());
		return ((TbsCertificate2) contentDecoder.decodeWith((new TbsCertificateTemplate())));
	}

    /*
     * Decode SignedData from DER
     */
	public SignedData getSignedData() throws InvalidBERException {

		ContentInfo contentInfoLme;

		contentInfoLme = contentInfo;
		if (contentInfoLme == null) {
			return null;
		}

		// Nothing is cached, so each call parses the ContentInfo content again.
		return (SignedData) contentInfoLme.getContent().decodeWith(
				new SignedData.Template());
	}

	/**
	 * Constructor
	 * 
	 * @param version
	 *            Version
	 */
	public SignedMessage(OptionalTagged version) {

		this.version = version;
		// With no ContentInfo, encode writes only the version.
		contentInfo = null;
	}

	/**
	 * Constructor
	 * 
	 * @param version
	 *            Version
	 * @param contentInfo
	 *            Content Info (contains signed data)
	 */
	public SignedMessage(OptionalTagged version, ContentInfo contentInfo) {

		this.version = version;
		this.contentInfo = contentInfo;
	}

	/*
	 * Encoders
	 */
	public void encode(OutputStream ostream) throws IOException
	{
		encode(TAG, ostream);
	}

	public void encode(Tag tagOfInterior, OutputStream ostream) throws IOException
	{
		SEQUENCE seq = new SEQUENCE();

		seq.addElement(version);

		// An absent ContentInfo is left out entirely rather than written as a placeholder, which
		// matches the optional element in SignedMessageTemplate.
		if (contentInfo != null) {
			seq.addElement(contentInfo);
		}
		// Passing tagOfInterior through lets a caller replace the default SEQUENCE tag.
		seq.encode(tagOfInterior, ostream);
	}
   
	public Tag getTag() {
		return TAG;
	}
	 
	private void requireNonNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
	}

    /**
     * Template
     */
    private static final SignedMessageTemplate TEMPLATE;
    
	/*
	 * Returns the template used to decode SignedMessage
	 */
    public static SignedMessageTemplate getTemplate() {
    	return TEMPLATE;
    }

    static {
    	// Created once when the class loads, so every call to getTemplate returns this same
    	// instance.
    	TEMPLATE = new SignedMessageTemplate();									
	}
}
