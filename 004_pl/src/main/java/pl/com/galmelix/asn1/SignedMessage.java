package pl.com.galmelix.asn1;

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

public class SignedMessage implements org.mozilla.jss.asn1.i {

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
	static final org.mozilla.jss.asn1.ah TAG = org.mozilla.jss.asn1.ac.e;
	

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

		// Rejects null; use the one-argument constructor for a message without content info. The
		// two-argument constructor does not apply this check.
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
     * Decode the content signed in the held ContentInfo (as SignedData) into TbsCertificateSmall
     */
    public TbsCertificateSmall decodeContent() throws InvalidBERException {

		ContentInfo contentInfoLme;
		contentInfoLme = contentInfo;
		// With no content info, this returns null instead of throwing.
		if (contentInfoLme == null) {
			return null;
		}

		org.mozilla.jss.asn1.U data;
		// Unwraps in two steps. The outer content is decoded as SignedData, then its inner content
		// is decoded, and those bytes are parsed with TbsCertificateTemplate.
		data = (org.mozilla.jss.asn1.U) ((SignedData) contentInfoLme.getContent().a(
				new org.mozilla.jss.pkcs7.o())).getContentInfo().getContent().a(
				new org.mozilla.jss.asn1.V());
		org.mozilla.jss.asn1.e contentDecoder;
		contentDecoder = new org.mozilla.jss.asn1.e(data.a());
		return ((TbsCertificateSmall) contentDecoder.a((new TbsCertificateTemplate())));
	}

	/*
	 * Decode the signed content of the given SignedData into TbsCertificateSmall
	 */
	public static TbsCertificateSmall decodeSignedContent(org.mozilla.jss.pkcs7.SignedData signedData) throws InvalidBERException {
		// This is the same inner step as decodeContent, applied to a SignedData obtained
		// elsewhere.
		org.mozilla.jss.asn1.U data;
		data = (org.mozilla.jss.asn1.U) signedData.getContentInfo().getContent().a(new org.mozilla.jss.asn1.V());
		org.mozilla.jss.asn1.e contentDecoder;
		contentDecoder = new org.mozilla.jss.asn1.e(data.a());
		return ((TbsCertificateSmall) contentDecoder.a((new TbsCertificateTemplate())));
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

		// Decodes afresh on each call and returns null when there is no content info.
		return (SignedData) contentInfoLme.getContent().a(
				new org.mozilla.jss.pkcs7.o());
	}

	/**
	 * Constructor
	 * 
	 * @param version
	 *            Version
	 */
	public SignedMessage(OptionalTagged version) {

		this.version = version;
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

	public void encode(org.mozilla.jss.asn1.ah tagOfInterior, OutputStream ostream) throws IOException
	{
		org.mozilla.jss.asn1.ac seq = new org.mozilla.jss.asn1.ac();

		// The version is always written first. The content info is added only when present,
		// matching OPTIONAL.
		seq.a(version);

		if (contentInfo != null) {
			seq.a(contentInfo);
		}
		seq.encode(tagOfInterior, ostream);
	}
   
	public org.mozilla.jss.asn1.ah getTag() {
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
    	// Built once at class load and shared by every caller of getTemplate.
    	TEMPLATE = new SignedMessageTemplate();									
	}
}
