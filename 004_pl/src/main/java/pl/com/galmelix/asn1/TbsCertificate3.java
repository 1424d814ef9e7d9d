package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.cert.a;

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

public class TbsCertificate3 implements org.mozilla.jss.asn1.i {

	/*
	 * TAG
	 */
	static final org.mozilla.jss.asn1.ah TAG = org.mozilla.jss.asn1.ac.e;
	
	/*
	 * version, defaults to 1
	 */
	private static final org.mozilla.jss.asn1.ax defaultVersion = new org.mozilla.jss.asn1.ax(1);
	/**
	 * Shares the static default instance; setVersion replaces the reference and leaves the default
	 * itself untouched.
	 */
	private org.mozilla.jss.asn1.ax version = defaultVersion;
	/*
	 * issuer
	 */
	private Name2 issuer;
	/*
	 * subject
	 */
	private org.mozilla.jss.asn1.S subject;
	/*
	 * serialNumber
	 */
	private org.mozilla.jss.asn1.ax serialNumber;
	
	private org.mozilla.jss.asn1.n extensionsFlag;
	private org.mozilla.jss.asn1.ac extensions;
	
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
		extensionsFlag = new org.mozilla.jss.asn1.n(false);
		// The list starts empty, and an empty list is left out of the encoding entirely.
		extensions = new org.mozilla.jss.asn1.ac();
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
	public static org.mozilla.jss.asn1.ax getDefaultVersion() {
		return defaultVersion;
	}

	/**
	 * 
	 * @return extensions flag
	 */
	public org.mozilla.jss.asn1.n getExtensionsFlag() {
		return extensionsFlag;
	}

	/**
	 * 
	 * @param extensionsFlag when true, a TRUE flag is written before the extensions
	 */
	public void setExtensionsFlag(org.mozilla.jss.asn1.n extensionsFlag) {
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
	public org.mozilla.jss.asn1.ax getSerialNumber() {
		return serialNumber;
	}

	/**
	 * 
	 * @param serialNumber
	 */
	public void setSerialNumber(org.mozilla.jss.asn1.ax serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * 
	 * @return subject
	 */
	public org.mozilla.jss.asn1.S getSubject() {
		return subject;
	}

	/**
	 * 
	 * @param subject
	 */
	public void setSubject(org.mozilla.jss.asn1.S subject) {
		this.subject = subject;
	}

	/**
	 * 
	 * @return TBSCertificate version
	 */
	public org.mozilla.jss.asn1.ax getVersion() {
		return version;
	}

	/**
	 * 
	 * @param version
	 */
	public void setVersion(org.mozilla.jss.asn1.ax version) {
		this.version = version;
	}
	
	/**
	 * 
	 * @return TBSCertificate sequence with extensions
	 */
	public org.mozilla.jss.asn1.ac getExtensions() {
		return extensions;
	}

	/**
	 * 
	 * @param oidName oid of the extension to be found
	 * @return true if extension exists, false otherwise
	 */
	public boolean hasExtension(org.mozilla.jss.asn1.S oidName) {
		if (findExtension(oidName)!=null) return true;
		return false;
	}
	
	/**
	 * 
	 * @param oidName oid of the extension to be found
	 * @return extension if found, null otherwise
	 */
	public a findExtension(org.mozilla.jss.asn1.S oidName) {
		// Scans in insertion order and returns the first extension whose identifier equals
		// oidName, so any later duplicate is never returned. oidName must not be null.
		int length = extensions.a();
		for (int i=0; i<length; i++) {
			a ext = (a)extensions.a(i);
			if (oidName.equals(ext.a()))
				return ext;
		}
		return null;
	}

	/**
	 * 
	 * @param extensions the SEQUENCE of extensions to replace the current one
	 */
	public void setExtensions(org.mozilla.jss.asn1.ac extensions) {
		// Keeps extensions non-null, which encode, findExtension and addExtension rely on.
		requireNonNull(extensions);
		this.extensions = extensions;
	}

	/**
	 * 
	 * @param extension to append to the extensions
	 * there is no requireNonNull as the constructor always creates the extensions sequence
	 */
	public void addExtension(a extension) {
		extensions.a(extension);
	}
	
	private void requireNonNull(Object obj)
	{
		if (obj == null)
		{
			throw new NullPointerException();
		}
	}
	
	@Override
	public org.mozilla.jss.asn1.ah getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException
	{
		encode(TAG, ostream);
	}

	@Override
	public void encode(org.mozilla.jss.asn1.ah tagOfInterior, OutputStream ostream)
			throws IOException
	{		
		org.mozilla.jss.asn1.ac seq = new org.mozilla.jss.asn1.ac();
		
		// Elements are added in the order of the structure above. The template decodes by
		// position, so a different order would not read back.
		seq.a(version);
		seq.a(issuer);
		// Optional fields that are null are left out rather than encoded as empty values.
		if (subject!=null) seq.a(subject);
		if (serialNumber!=null) seq.a(serialNumber);
		
		//extensions
		if (extensionsFlag.a())
		{
			// A flag is written only when it is true, matching its DEFAULT FALSE.
			seq.a(new org.mozilla.jss.asn1.n(true));
		}
		if (extensions.a() > 0)
		{
			// The extensions are written under context tag [0], and only when at least one exists.
			// An empty list and an absent one therefore encode the same way.
			seq.a(new org.mozilla.jss.asn1.ah(0), extensions);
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
	static org.mozilla.jss.asn1.ax getDefaultVersionValue() {
		return defaultVersion;
	}
}
