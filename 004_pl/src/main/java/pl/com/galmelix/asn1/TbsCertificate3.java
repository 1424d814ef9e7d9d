package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.cert.Extension;

/*
 * SEQUENCE {
 *     version              INTEGER DEFAULT 1,
 *     issuer               Name2,
 *     subject              OPTIONAL,
 *     serialNumber         INTEGER OPTIONAL,
 *     extensionsFlag       BOOLEAN DEFAULT FALSE,
 *     extensions      [0]  SEQUENCE OF Extension OPTIONAL
 * }
 */

public class TbsCertificate3 implements ASN1Value {

	/*
	 * TAG
	 */
	static final Tag TAG = SEQUENCE.TAG;
	
	/*
	 * version, defaults to 1
	 */
	private static final INTEGER defaultVersion = new INTEGER(1);
	/**
	 * Shares the static default instance; setVersion replaces the reference and leaves the default
	 * itself untouched.
	 */
	private INTEGER version = defaultVersion;
	/*
	 * issuer
	 */
	private Name2 issuer;
	/*
	 * subject
	 */
	private OBJECT_IDENTIFIER subject;
	/*
	 * serialNumber
	 */
	private INTEGER serialNumber;
	
	private BOOLEAN extensionsFlag;
	private SEQUENCE extensions;
	
	/*
	 * Template
	 */
	private static final TbsCertificateTemplate2 template = new TbsCertificateTemplate2();
	
	//Create with default values for minimum attributes: version, issuer, extensions flag and extensions
	//Use setters later to assign specific values
	public TbsCertificate3(Name2 issuer) {
		setIssuer(issuer);
		// The flag and the extension list are set here so that encode, findExtension and
		// addExtension can use them without null checks. The flag starts false, so by default
		// nothing is written for it.
		extensionsFlag = new BOOLEAN(false);
		// The list starts empty, and an empty list is left out of the encoding entirely.
		extensions = new SEQUENCE();
	}
	
	/**
	 * 
	 * Setters and Getters
	 * 
	 */

	/**
	 * 
	 * @return default version value
	 */
	public static INTEGER getDefaultVersion() {
		return defaultVersion;
	}

	/**
	 * 
	 * @return extensions flag
	 */
	public BOOLEAN getExtensionsFlag() {
		return extensionsFlag;
	}

	/**
	 * 
	 * @param extensionsFlag when true, a TRUE flag is written before the extensions
	 */
	public void setExtensionsFlag(BOOLEAN extensionsFlag) {
		this.extensionsFlag = extensionsFlag;
	}

	/**
	 * 
	 * @return issuer
	 */
	public Name2 getIssuer() {
		return issuer;
	}

	/**
	 * 
	 * @param issuer
	 */
	public void setIssuer(Name2 issuer) {
		this.issuer = issuer;
	}

	/**
	 * 
	 * @return serial number
	 */
	public INTEGER getSerialNumber() {
		return serialNumber;
	}

	/**
	 * 
	 * @param serialNumber
	 */
	public void setSerialNumber(INTEGER serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * 
	 * @return subject
	 */
	public OBJECT_IDENTIFIER getSubject() {
		return subject;
	}

	/**
	 * 
	 * @param subject
	 */
	public void setSubject(OBJECT_IDENTIFIER subject) {
		this.subject = subject;
	}

	/**
	 * 
	 * @return TBSCertificate version
	 */
	public INTEGER getVersion() {
		return version;
	}

	/**
	 * 
	 * @param version
	 */
	public void setVersion(INTEGER version) {
		this.version = version;
	}
	
	/**
	 * 
	 * @return TBSCertificate sequence with extensions
	 */
	public SEQUENCE getExtensions() {
		return extensions;
	}

	/**
	 * 
	 * @param oidName oid of the extension to be found
	 * @return true if extension exists, false otherwise
	 */
	public boolean hasExtension(OBJECT_IDENTIFIER oidName) {
		if (findExtension(oidName)!=null) return true;
		return false;
	}
	
	/**
	 * 
	 * @param oidName oid of the extension to be found
	 * @return extension if found, null otherwise
	 */
	public Extension findExtension(OBJECT_IDENTIFIER oidName) {
		// Scans in insertion order and returns the first extension whose identifier equals
		// oidName, so any later duplicate is never returned. oidName must not be null.
		int length = extensions.size();
		for (int i=0; i<length; i++) {
			Extension ext = (Extension)extensions.elementAt(i);
			if (oidName.equals(ext.getExtnId()))
				return ext;
		}
		return null;
	}

	/**
	 * 
	 * @param extensions the SEQUENCE of extensions to replace the current one
	 */
	public void setExtensions(SEQUENCE extensions) {
		// Keeps extensions non-null, which encode, findExtension and addExtension rely on.
		requireNonNull(extensions);
		this.extensions = extensions;
	}

	/**
	 * 
	 * @param extension to append to the extensions
	 * there is no requireNonNull as the constructor always creates the extensions sequence
	 */
	public void addExtension(Extension extension) {
		extensions.addElement(extension);
	}
	
	private void requireNonNull(Object obj)
	{
		if (obj == null)
		{
			throw new NullPointerException();
		}
	}
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException
	{
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag tagOfInterior, OutputStream ostream)
			throws IOException
	{		
		SEQUENCE seq = new SEQUENCE();
		
		// Elements are added in the order of the structure above. The template decodes by
		// position, so a different order would not read back.
		seq.addElement(version);
		seq.addElement(issuer);
		// Optional fields that are null are left out rather than encoded as empty values.
		if (subject!=null) seq.addElement(subject);
		if (serialNumber!=null) seq.addElement(serialNumber);
		
		//extensions
		if (extensionsFlag.toBoolean())
		{
			// A flag is written only when it is true, matching its DEFAULT FALSE.
			seq.addElement(new BOOLEAN(true));
		}
		if (extensions.size() > 0)
		{
			// The extensions are written under context tag [0], and only when at least one exists.
			// An empty list and an absent one therefore encode the same way.
			seq.addElement(new Tag(0), extensions);
		}
		
		// tagOfInterior lets a caller replace the outer tag; encode(OutputStream) passes TAG.
		seq.encode(tagOfInterior, ostream);
	}
	
	/**
	 * 
	 * @return the Template
	 */ 
	public static TbsCertificateTemplate2 getTemplate()
	{
		return template;
	}
	
	/**
	 * Internal method - to be used by Template
	 * @return the default version value
	 */
	static INTEGER getDefaultVersionValue() {
		return defaultVersion;
	}
}
