/*
 * Holds one certificate with the key and token details that go with it, and derives from the
 * parsed certificate the names, serial, validity, key size, key usages and authority key id that
 * callers read through getters. A certificate comes in either as decoded ASN.1 or as bytes. For
 * bytes, a text form marked by a table string is stripped and Base64-decoded first. loadFromCert
 * then fills the fields, and setCertDecoded adds the key data. Qualification is a tri-state filled
 * by a QualifyingCertificateChecker at construction or on unLock, and getCertificateType combines
 * it with the lock flag. The STRINGn texts come from a static table built once when the class
 * loads.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.encoding.NameStrings;
import org.mozilla.jss.pkix.primitive.Name;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.LockedPrivateProvider;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Instances are mutable through public setters; equals is decided by subject, issuer and serial
 * or, when there are no subjects, by slot name.
 */
public class KeyCertInfo {

    /**
     * The checks run in order and the first match wins: locked, then no parsed certificate, then
     * qualified, then personal, then not yet confirmed, and otherwise nonqualified. For example, a
     * personal certificate with qualified null and qualifiedNonDetermined true gives
     * NONQUALIFIED_OSOBISTY, because the personal test runs before the non-determined one.
     */
    public SupportedCertificateType getCertificateType(){
        if(this.isLocked())
            return SupportedCertificateType.LOCKED;
        if(this.getCertDecoded()==null )
           return SupportedCertificateType.NON_DETERMINED;
        boolean isQaulified=this.isQualified();        
        if(isQaulified)
           return SupportedCertificateType.QUALIFIED;
        if(ASN1Utils.isPersonalCertificate(this.getCertDecoded()))
           return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        if(this.isQualifiedNonDetermined())
            return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
        return SupportedCertificateType.NONQUALIFIED;
    }

    public String getCertOrigin() {
        return certOrigin;
    }

    public void setCertOrigin(String certOrigin) {
        this.certOrigin = certOrigin;
    }

    public int getCapiImpType() {
        return capiImpType;
    }

    public void setCapiImpType(int capiImpType) {
        this.capiImpType = capiImpType;
    }

    public String getCapiProviderName() {
        return capiProviderName;
    }

    public void setCapiProviderName(String capiProviderName) {
        this.capiProviderName = capiProviderName;
    }

    public String getCapiContainerName() {
        return capiContainerName;
    }

    public void setCapiContainerName(String capiContainerName) {
        this.capiContainerName = capiContainerName;
    }

    public int getCapiProviderType() {
        return capiProviderType;
    }

    public void setCapiProviderType(int capiProviderType) {
        this.capiProviderType = capiProviderType;
    }

    public int getCapiKeySpec() {
        return capiKeySpec;
    }

    public void setCapiKeySpec(int capiKeySpec) {
        this.capiKeySpec = capiKeySpec;
    }

    /**
     * Every derived field is reset to a known default before parsing. If parsing a name or
     * extension throws InvalidBERException, no instance is produced.
     */
    public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate certDecoded) throws InvalidBERException {
        super();
        
         slotId = 0;
        moduleSerialNumber = "";
        tokenLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";                
        lockedPrivateProvider = null;
        qualifyingChecker = null;
        basicIssuer = "";
        basicSubject = "";
        serial = "";
        validityNotBefore = null;
        validityNotAfter = null;
        extendedIssuer = null;
        extendedSubject = null;
        qualified = null;
        qualifiedNonDetermined = false;
        locked = false;        
        keyEncipherment = false;
        subjectName = null;
        issuerName = null;
        keyUsageNames = null;
        keyUsageIds = new ArrayList<Integer>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        qualifiedSecureDevice = false;
        forSignature = false;
        forEnciperent = false;
        // certBytes is built by encoding certDecoded, so getCert returns that encoding rather than
        // the bytes a caller passed to the byte constructor.
        certBytes = ASN1Utils.encode(certDecoded);
        loadFromCert(certDecoded);
        // The static initializer sets the table, so this branch runs only after
        // setStringTable(null) has been called.
        if(getStringTable() == null) {
            XmlNodeBase.setRegistry(new XmlNodeBase[2]);
        }
    }

    /**
     * Turns the bytes into a String with the platform default charset. When the marker STRING27
     * appears, the first STRING8 and the first STRING18 are removed, then every STRING14, and the
     * rest is trimmed and Base64-decoded. Otherwise the input array is returned unchanged. The
     * removals go through replaceFirst and replaceAll, so the table strings are read as regular
     * expressions.
     */
    private static byte[] decodeCertBytes(byte[] byteCert) {
        String str=new String(byteCert);
        if(str.indexOf(STRING27)>=0){
            String sct=str.replaceFirst(STRING8, "");
            sct=sct.replaceFirst(STRING18, "");
            sct=sct.replaceAll(STRING14, "");
            sct=sct.trim();
           return Base64Helper.decode(sct);
        }
        return byteCert;
    }
    
    /**
     * Returns true only when the extension named by STRING37 is present and its value, decoded as
     * a BIT STRING, has bit index 2 set. A missing extension, or a bit string shorter than three
     * bits, gives false. Malformed values throw InvalidBERException.
     */
    public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate certDecoded) throws InvalidBERException {
         org.mozilla.jss.pkix.cert.Extension exte = 
                 certDecoded.getInfo().getExtension( new OBJECT_IDENTIFIER(STRING37) );            
            if(exte !=null ) {
                org.mozilla.jss.asn1.ASN1Value obj = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), exte.getExtnValue().toByteArray());
                org.mozilla.jss.asn1.BIT_STRING bitString =((org.mozilla.jss.asn1.BIT_STRING)obj);
                boolean[] bits= bitString.toBooleanArray();
                if(bits.length>2 && bits[2]) {
                  return true;
                }
            }            
           return false;                
    }
    
	/**
	 * Parses through decodeCertBytes and the certificate constructor, then asks the checker once.
	 * The checker is not stored, so unLock later uses the one given to SetIQualifyingCertificate.
	 * Any exception from the check, including one from a null checker, is ignored, and qualified
	 * stays null, which getCertificateType treats as not qualified.
	 */
	public KeyCertInfo(byte[] byteCert, pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker qualifyingChecker )
			throws Exception {
		this( (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(
				org.mozilla.jss.pkix.cert.Certificate.getTemplate(), decodeCertBytes(byteCert)) );
		try {
			this.setQualified(new Boolean(qualifyingChecker
					.isQualifyingCertificicate(this)));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fills the certificate-derived fields in a fixed order and calls setCertDecoded last, so
	 * certDecoded changes only after every earlier step has succeeded. An InvalidBERException from
	 * checkCertKeyEncipherment stops the method before that. setCert also uses this method, and
	 * there any field a step does not overwrite keeps its earlier value.
	 */
	private void loadFromCert(org.mozilla.jss.pkix.cert.Certificate certDecoded) throws InvalidBERException{
        basicIssuer = NameStrings.text(certDecoded.getInfo().getIssuer());
        basicSubject = NameStrings.text(certDecoded.getInfo().getSubject());
        this.subjectName = certDecoded.getInfo().getSubject();
        this.issuerName = certDecoded.getInfo().getIssuer();
	// The issuer form is computed first and the subject form sits inside its try, so an issuer
	// failure skips the subject too. Either failure leaves that field at its previous value.
	try {
            extendedIssuer = NameStrings.rfc2253(certDecoded.getInfo().getIssuer());
		try {
			extendedSubject = NameStrings.rfc2253(certDecoded.getInfo().getSubject());
		} catch (Exception e) {
		}
	} catch (Exception e) {
            }
        // The serial is kept as a decimal string; getSerialHex and equals convert it back to a
        // number.
        serial = certDecoded.getInfo().getSerialNumber().toString();
        validityNotAfter = certDecoded.getInfo().getNotAfter();
        validityNotBefore = certDecoded.getInfo().getNotBefore();
	// Key encipherment comes from checkCertKeyEncipherment, separately from the usage lists that
	// setCertDecoded builds later.
	this.setKeyEncipherment(checkCertKeyEncipherment(certDecoded));    
        commonName = NameStrings.attribute(certDecoded.getInfo().getSubject(), Name.commonName);
        organizationName = NameStrings.attribute(certDecoded.getInfo().getSubject(), Name.organizationName);
        // An algorithm that SupportedSignatureAlgorithm does not know maps to null, and
        // signatureAlgorithm stays null.
        SupportedSignatureAlgorithm alg = SupportedSignatureAlgorithm.fromAlgorithm(certDecoded.getInfo().getSignatureAlgId());
        signatureAlgorithm =  (alg!=null)?  alg.toString() : null;
        certUsage =  ASN1Utils.getCertUsageValue(certDecoded);
        qualifiedSecureDevice = ASN1Utils.isQualifiedSecureDevice(certDecoded);
        this.setCertDecoded(certDecoded);
    }
        
    public org.mozilla.jss.pkix.primitive.Name getSubjectName() {
        return subjectName;
    }

    public org.mozilla.jss.pkix.primitive.Name getIssuerName() {
        return issuerName;
    }
    
    public String getBasicIssuer() {
        return basicIssuer;
    }

    public void setBasicIssuer(String issuer) {
        this.basicIssuer = issuer;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Parses the decimal serial and prints it in lowercase base 16. For example, "255" gives "ff",
     * and "0255" also gives "ff". An empty or non-numeric serial, such as the default "" of a
     * holder built without a certificate, throws NumberFormatException.
     */
    public String getSerialHex() {
        BigInteger bi = null;
        bi = new BigInteger(serial);
        return bi.toString(16);
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getBasicSubject() {
        return basicSubject;
    }

    public void setBasicSubject(String subject) {
        this.basicSubject = subject;
    }
    public Date getValidityNotAfter() {
        return validityNotAfter;
    }

    public void setValidityNotAfter(Date validityNotAfter) {
        this.validityNotAfter = validityNotAfter;
    }

    public Date getValidityNotBefore() {
        return validityNotBefore;
    }

    public void setValidityNotBefore(Date validityNotBefore) {
        this.validityNotBefore = validityNotBefore;
    }

    public pl.com.galmelix.crypto.provider.interfaces.KeyProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(pl.com.galmelix.crypto.provider.interfaces.KeyProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public void setLockedPrivateProvider(LockedPrivateProvider lockedPrivateProvider){
        this.lockedPrivateProvider = lockedPrivateProvider;
    }
    
    public boolean hasLockedPrivateprovider(){
        if(this.lockedPrivateProvider !=null)
            return true;
        return false;
    }   

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public long getSignatureKey() {
        return signatureKey;
    }

    public void setSignatureKey(long signatureKey) {
        this.signatureKey = signatureKey;
    }  

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }
    
    public byte[] getCert() {
        return certBytes;
    }

    /**
     * The new bytes are stored before parsing. If parsing throws, getCert returns the new bytes
     * while the derived fields still describe the previous certificate.
     */
    public void setCert(byte[] cert) throws InvalidBERException {
        certBytes=decodeCertBytes(cert);
        loadFromCert( (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certBytes) );
    }

    public byte[] getCertID() {
        return certId;
    }

    public void setCertID(byte[] certID) {
        this.certId = certID;
    }

    public long getSlotID() {
        return slotId;
    }

    public void setSlotID(long slotID) {
        this.slotId = slotID;
    }


    public org.mozilla.jss.pkix.cert.Certificate getCertDecoded() {
        return certDecoded;
    }

    /**
     * Stores the parsed certificate and derives key size, key algorithm, key usages and the
     * authority key id. Any exception is printed and the remaining steps are skipped, so fields
     * not yet reached keep their old values. keySize is recomputed only for the one algorithm name
     * checked below; otherwise it keeps its value, which is 0 on a fresh object.
     */
    public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certDecoded) {
        this.certDecoded = certDecoded;
        try {
            PublicProvider pp = new PublicProvider();
            PublicKey pubk = pp.toPublicKey( certDecoded.getInfo().getSubjectPublicKeyInfo() );
            String caname = pubk.getAlgorithm();
            
            // the key size is only read for this algorithm
            if( caname.equals(STRING28) ) {
                caname = STRING41;
                // The size is the bit length of the public modulus. For example, a modulus whose
                // highest set bit is bit 2047 gives 2048.
                BigInteger bi = KeyFactory.getInstance(caname).getKeySpec(
                        pubk, RSAPublicKeySpec.class).getModulus();
                keySize = bi.bitLength();
            }

            // The key algorithm is read for every key, whether or not the size branch above ran.
            keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();

            // Key usages load before the authority key id, so a decoding error in the usages also
            // leaves authorityKeyIdentifier unchanged.
            this.loadKeyUsages(certDecoded);
            this.loadAuthorityKeyId( certDecoded );
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public Boolean getQualified() {
        return qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }
    
    /**
     * Reads the tri-state: only TRUE counts. null is the starting value and is also set when a
     * check in unLock fails; here it gives false.
     */
    public boolean isQualified() {
        if(this.getQualified() == null) return false;
        if(this.getQualified() )return true;
        return false;
    }    

    /**
     * True only for an explicit FALSE. null gives false, so this and isQualified can both be false
     * at once.
     */
    public boolean isNonQualified() {
        if(this.getQualified() == null) return false;
        if(this.getQualified() == false) return true;
        return false;
    }


    public boolean isQualifiedNonDetermined() {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

	/**
	 * Builds an empty holder with no certificate. Its serial is "", so getSerialHex throws until
	 * setCert or setSerial is called. The string table is replaced only when the XmlNodeBase
	 * registry is null.
	 */
	public KeyCertInfo() {
		super();
        if(XmlNodeBase.getRegistry() == null) {
            setStringTable(new String[3]);
        }
	}

    public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public void setExtendedIssuer(String extendedIssuer) {
		this.extendedIssuer = extendedIssuer;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setExtendedSubject(String extendedSubject) {
		this.extendedSubject = extendedSubject;
	}

    public String getModuleSerialNumber() {
        return moduleSerialNumber;
    }

	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}

  public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
	
    /**
     * With no locked provider there is nothing to unlock, and the call succeeds. With one, the
     * provider judges the PIN. On success, qualification is re-evaluated with the checker set by
     * SetIQualifyingCertificate; a failing or missing checker leaves qualified null, but the
     * holder is still unlocked. A rejected PIN sets locked and returns false.
     */
    public boolean unLock(char[] pin) {
		if (lockedPrivateProvider != null) {
			if (lockedPrivateProvider.unlock(pin, this)) {
				try {
					setQualified( new Boolean( qualifyingChecker.isQualifyingCertificicate(this) ) );
				} catch (Exception e) {
                                    e.printStackTrace();
					setQualified( null );
				}
                locked = false;
				return true;
			} else {
				locked = true;
				return false;
			}				
		}
		locked = false;
		return true;
    }

    public void SetIQualifyingCertificate(pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker qualifyingCertificate) {
        this.qualifyingChecker = qualifyingCertificate;
    }
	
    /**
     * Joins fixed table fragments with the certificate values. Only the extended subject and
     * issuer pass through escapeXml. Serial, dates and qualified are appended in their toString
     * form, so a null shows as "null". The SHA-1 thumbprint is computed over certBytes, and the
     * Base64 body is made from the same bytes; each step has its own fallback text when it fails.
     */
    public String toXMLString() {
	StringBuilder sb = new StringBuilder();
	sb.append( STRING43 );
	sb.append( STRING33 );
	sb.append( escapeXml(extendedSubject) );
	sb.append( STRING39 );
	sb.append( STRING36 );
	sb.append( escapeXml(extendedIssuer) );
	sb.append( STRING1 );
	sb.append( STRING0 );
	sb.append( serial );
	sb.append( STRING38 );
	sb.append( STRING40 );
	sb.append( validityNotBefore );
	sb.append( STRING31 );
	sb.append( STRING23 );
	sb.append( validityNotAfter );
	sb.append( STRING16 );

	sb.append( STRING22 );
	try {
            PublicProvider pp = new PublicProvider();
            sb.append( ByteUtils.toHexString( pp
					.hashMessage( certBytes,
							SupportedDigestAlgorithm.SHA1) ) );
	} catch( ProviderException pie ) {
            sb.append( STRING13 );
	}
	sb.append( STRING24 );

	sb.append( STRING25 );
	sb.append( qualified );
	sb.append( STRING34 );

	sb.append( STRING11 );
	try {
            sb.append( ByteUtils.toBase64( certBytes ) );
	} catch( Exception pie ) {
            sb.append( STRING47 );
	}
	sb.append( STRING19 );
	sb.append( STRING17 );
	return sb.toString();
    }

    /**
     * String.valueOf turns null into "null" before escaping. "&" is replaced first so the entities
     * added afterwards are not escaped again; for example, "A&B<C" becomes "A&amp;B&lt;C".
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

	/**
	 * Reads the extension named by STRING3, decodes it with CertificateExtensionsAsn1 and stores
	 * its key identifier as hex. A missing extension or a missing identifier returns early and
	 * keeps the earlier value, which is "" on a fresh object.
	 */
	private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate certDecoded)
			throws InvalidBERException {

		org.mozilla.jss.pkix.cert.Extension exte = certDecoded.getInfo()
				.getExtension(new OBJECT_IDENTIFIER(STRING3));
		if (exte == null)
			return;
		pl.com.galmelix.encoding.CertificateExtensionsAsn1 ext = (pl.com.galmelix.encoding.CertificateExtensionsAsn1) org.mozilla.jss.asn1.ASN1Util
				.decode(pl.com.galmelix.encoding.CertificateExtensionsAsn1.getTemplate(), exte
						.getExtnValue().toByteArray());
		OCTET_STRING v1;
		if ((v1 = ext.getKeyIdentifier()) == null)
			return;
		authorityKeyIdentifier = ByteArrayUtil.toHexString(v1.toByteArray());
	}

    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment() {
        return keyEncipherment;
    }

    /**
     * Joins the names in bit order. List.toString gives "[a, b]", the brackets become spaces, and
     * trim removes them, leaving "a, b". Returns "" before loadKeyUsages has run.
     */
    public String getKeyUsage() {
        if(this.keyUsageNames == null )
            return "";
        return this.keyUsageNames.toString().replace('[',' ').replace(']',' ').trim();
    }
    
    /**
     * Rebuilds both lists from the extension named by STRING9, adding the table name and the index
     * for each set bit from 0 to 8 in ascending order. Bits above 8 are ignored, and a missing
     * extension leaves both lists empty. Bits 0, 1, 5 and 6 raise forSignature; bits 2, 3, 4, 7
     * and 8 raise forEnciperent. The flags are only set here, never cleared. For example, bits 0
     * and 2 give ids [0, 2] and both flags true.
     */
    private void loadKeyUsages(org.mozilla.jss.pkix.cert.Certificate certDecoded) throws InvalidBERException{
        keyUsageNames = new ArrayList<>();
        // keyUsageIds is cleared rather than replaced because it is created at field
        // initialization and is never null.
        this.keyUsageIds.clear();
        org.mozilla.jss.pkix.cert.Extension exte = null;
        exte = certDecoded.getInfo().getExtension( new OBJECT_IDENTIFIER(STRING9) );
        if(exte == null) return;

        org.mozilla.jss.asn1.ASN1Value obj = org.mozilla.jss.asn1.ASN1Util.decode(
            org.mozilla.jss.asn1.BIT_STRING.getTemplate(), exte.getExtnValue().toByteArray());
        org.mozilla.jss.asn1.BIT_STRING bitString =((org.mozilla.jss.asn1.BIT_STRING)obj);
        {
            boolean[] bits= bitString.toBooleanArray();
            if (bits.length > 0 && bits[0]) { // analizujemy pęk bitow
                this.keyUsageNames.add(STRING2);
                this.keyUsageIds.add(Integer.valueOf(0));
                this.setForSignature(true);
            }

            if (bits.length > 1 && bits[1]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING21); 
                this.keyUsageIds.add(Integer.valueOf(1));
                this.setForSignature(true);
            }

            if (bits.length > 2 && bits[2]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING4);
                this.keyUsageIds.add(Integer.valueOf(2));
                this.setForEnciperent(true);
            }

            if (bits.length > 3 && bits[3]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING45);
                this.keyUsageIds.add(Integer.valueOf(3));
                this.setForEnciperent(true);
            }

            if (bits.length > 4 && bits[4]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING12);
                this.keyUsageIds.add(Integer.valueOf(4));
                this.setForEnciperent(true);
            }

            if (bits.length > 5 && bits[5]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING46);
                this.keyUsageIds.add(Integer.valueOf(5));
                this.setForSignature(true);
            }

            if (bits.length > 6 && bits[6]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING15);
                this.keyUsageIds.add(Integer.valueOf(6));
                this.setForSignature(true);
            }

            if (bits.length > 7 && bits[7]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING42);
                this.keyUsageIds.add(Integer.valueOf(7));
                this.setForEnciperent(true);
            }

            if (bits.length > 8 && bits[8]) { // analizujemy pek bitow
                this.keyUsageNames.add(STRING5);
                this.keyUsageIds.add(Integer.valueOf(8));
                this.setForEnciperent(true);
            }

        }
    }

    /**
     * Uses List.contains, so an Integer of equal value matches; for example, hasKeyUsageId(2) is
     * true once bit 2 was set.
     */
    public boolean hasKeyUsageId( Integer keyUsageId ){
        return this.keyUsageIds.contains(keyUsageId);
    }
    
	public int getKeySize() {
		return keySize;
	}
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}
    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    /**
     * Combines the authority key id and the decimal serial between table separators. Without an
     * authority key id extension, the id part is "".
     */
    public String getUniqueId() {
    	StringBuilder sb = new StringBuilder();
    	sb.append( STRING29 );
    	sb.append( authorityKeyIdentifier );
    	sb.append( STRING44 );
    	sb.append( serial );
        return sb.toString();
    }

    /**
     * Copies the token location from another holder; the certificate and the fields derived from
     * it stay unchanged. With resetSession, both session and signatureKey go back to -1, the value
     * they start with.
     */
    public void updateTokenInfo( KeyCertInfo newKeyInfo, boolean resetSession ) {
        this.setCertID( newKeyInfo.getCertID() );
        this.setSlotID( newKeyInfo.getSlotID() );
        this.setSlotName( newKeyInfo.getSlotName() );
         this.setModuleSerialNumber(    newKeyInfo.getModuleSerialNumber() );
        if( !resetSession ) {
            return;
        }
        this.setSession( -1 );
        this.setSignatureKey( -1 );
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganizationName() {
        return organizationName;
    }
   
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * The certificate id is shown as hex, or as "null" when it is unset.
     */
    public String toDumpString() {
    	StringBuilder sb = new StringBuilder();
        sb.append( STRING20 );
        sb.append( STRING10 + slotName );
        sb.append( STRING30 + slotId );
        sb.append( STRING35 + ( certId == null ? null : ByteUtils.toHexString( certId ) ) );
        sb.append( STRING6 + basicSubject );
        sb.append( STRING26 + basicIssuer );
    	return sb.toString();
    }

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage) {
        this.certUsage = certUsage;
    }

    public boolean isQulifiedSecureDevice() {
        return qualifiedSecureDevice;
    }

    public void setQulifiedSecureDevice(boolean qulifiedSecureDevice) {
        this.qualifiedSecureDevice = qulifiedSecureDevice;
    }

    /**
     * Anything that is not a KeyCertInfo, null included, is unequal. Two holders match when both
     * have extended subjects and their subject, issuer and hex serial agree, so serials "010" and
     * "10" both compare as "a". If that test fails and either side has a subject, or this slotName
     * is null, the result is false. Otherwise the slot names decide; for example, two holders
     * without certificates and both with slot "A" are equal.
     */
    @Override
    public boolean equals(Object obj) {
    	if( (obj instanceof KeyCertInfo) == false ) {
    		return false;
    	}
    	KeyCertInfo keyCertInfo = (KeyCertInfo) obj;
    	if( this.getExtendedSubject() != null && 
    			keyCertInfo.getExtendedSubject( ) != null ) {
    		if( this.getExtendedSubject().equals(keyCertInfo.getExtendedSubject()) && 
    				this.getExtendedIssuer().equals(keyCertInfo.getExtendedIssuer()) &&
    				this.getSerialHex().equals(keyCertInfo.getSerialHex()) ) {
    			return true;
    		}
    	}
    	// without subjects the slot decides
    	if( this.getExtendedSubject( ) != null ||
    			keyCertInfo.getExtendedSubject( ) != null || 
    			this.getSlotName() == null ) {
    		return false;
    	}
    	else {
    		boolean retVal = this.getSlotName().equals(keyCertInfo.getSlotName());
    		return retVal;
    	}
    }

    public boolean isForSignature() {
        return forSignature;
    }

    public void setForSignature(boolean forSignature) {
        this.forSignature = forSignature;
    }

    public boolean isForEnciperent() {
        return forEnciperent;
    }

    public void setForEnciperent(boolean forEnciperent) {
        this.forEnciperent = forEnciperent;
    }
    
    /**
     * Acts only when the key provider is a HardwareSessionProvider. It writes the thread, the time
     * and the library name to standard output, then closes the session registered under the
     * current thread id. Any exception is printed, not thrown.
     */
    public void closeThreadSession() {
        try {
        if(this.privateProvider == null || 
            !(this.privateProvider instanceof pl.com.galmelix.crypto.provider.hardware.HardwareSessionProvider) ) {
            return;
        }
        System.out.println(STRING32 +  
                Thread.currentThread().toString()  +  
                " " + (new Date()).toString() + STRING7  + 
                this.privateProvider.getLibraryName() );

        pl.com.galmelix.crypto.provider.hardware.HardwareSessionProvider hsp = 
                (pl.com.galmelix.crypto.provider.hardware.HardwareSessionProvider) this.privateProvider;
        hsp.closeSession( Thread.currentThread().getId() );
        } catch(Exception whe) {
            whe.printStackTrace();
        }
    }

    /**
     * Passes the mode on to the key provider; without a provider the call does nothing.
     */
    public void setCloseSessionMode(boolean closeTheadSession) {
        if(this.privateProvider == null)
            return;
        this.privateProvider.setCloseSessionMode(closeTheadSession);
    }
    
    /**
     * Static and shared by all instances; the constructors check it together with the XmlNodeBase
     * registry.
     */
    public static void setStringTable(String[] stringTable) {
        KeyCertInfo.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    private static String[] stringTable;

    /**
     * Filled once by the static initializer. The STRINGn constants below index into it, which
     * works because static initializers run in textual order.
     */
    private static final String[] strings;
    // builds the string table from the encoded blocks
    static {
        // Holds 48 slots, one for each STRINGn constant; count is the next free slot.
        String[] decoded = new String[48];
        int count = 0;
        setStringTable(new String[3]);
        String id = "";
        int len = id.length();
        int cnt = 14;
        int inx = -1;
        // The character key for the first block; the second block switches to its own key and its
        // own first segment length.
        char key = 117;
        boolean secondBlock = false;
        // Each pass takes one segment of cnt characters starting at inx and decodes it. It then
        // reads the next segment's length from the character just after that segment; the
        // increment of inx at the top skips that length character. When a block runs out, the loop
        // switches to the second block once.
        while (true) {
            inx++;
            String kid = id.substring(inx, inx + cnt);
            char[] chars = kid.toCharArray();
            int c = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position within the segment and is
                // combined with the block key, so the same character decodes differently at
                // different positions.
                switch (c % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
                c++;
            } while (c < chars.length);
            // Interned so that equal decoded texts share one instance.
            decoded[count++] = new String(chars).intern();
            if ((inx += cnt) < len) {
                cnt = id.charAt(inx);
                continue;
            }
            // There are two blocks in total; the loop ends after the second one.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            id = "";
            len = id.length();
            cnt = 11;
            inx = -1;
            key = 79;
        }
        // Assigned exactly once here, as a final static field must be definitely assigned by its
        // initializer.
        strings = decoded;
    }
    
    /**
     * The encoded certificate returned by getCert; it is also the input for the thumbprint and the
     * Base64 body in toXMLString.
     */
    private byte[] certBytes = null;
    private byte[] certId = null;
    private long slotId = 0;
    private String slotName = null;
    /**
     * Both fields start at -1, and updateTokenInfo restores that value when the session is reset.
     */
    private long session = -1;
    private long signatureKey = -1;
    private String moduleSerialNumber = "";
    private String tokenLabel = null;
    private pl.com.galmelix.crypto.provider.interfaces.KeyProvider privateProvider = null;
    private LockedPrivateProvider lockedPrivateProvider = null;

    private String commonName = "";
    private String organizationName = "";
    private int keySize = 0;
    private String keyAlgorithm = "";
    private String authorityKeyIdentifier = "";

    private org.mozilla.jss.pkix.cert.Certificate certDecoded = null;
    private String basicIssuer = "";
    private String basicSubject = "";
    private String serial = "";
    private java.util.Date validityNotBefore = null;
    private java.util.Date validityNotAfter = null;
    private String extendedIssuer = null;
    private String extendedSubject = null;

    /**
     * Stays null until a checker has answered; see isQualified and isNonQualified for how null is
     * read.
     */
    private Boolean qualified = null;
    private boolean qualifiedNonDetermined = false;
    private pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker qualifyingChecker = null;

    private boolean locked = false;

    private boolean keyEncipherment = false;

    private org.mozilla.jss.pkix.primitive.Name subjectName = null;
    private org.mozilla.jss.pkix.primitive.Name issuerName = null;
    /**
     * Stays null until loadKeyUsages first runs, which getKeyUsage checks for.
     */
    private List<String> keyUsageNames = null;
    private List<Integer> keyUsageIds =new ArrayList<Integer>();
    private String signatureAlgorithm = null;
    private CertificateUsage certUsage =  CertificateUsage.SIGNATURES;
    private boolean qualifiedSecureDevice = false;
    private boolean forSignature = false;
    private boolean forEnciperent = false;
    private String capiProviderName;
    private String capiContainerName;
    private int capiProviderType;
    private int capiKeySpec;
    private int capiImpType;
    private String certOrigin;
    /**
     * These are initialized after the static block only because they appear later in the text, so
     * they must stay below it.
     */
    private static final String 
    STRING0 = strings[0],
    STRING1 = strings[1],    
    STRING2 = strings[2], 
    STRING3 = strings[3], 
    STRING4 = strings[4], 
    STRING5 = strings[5], 
    STRING6 = strings[6], 
    STRING7 = strings[7], 
    STRING8 = strings[8], 
    STRING9 = strings[9], 
    STRING10 = strings[10], 
    STRING11 = strings[11], 
    STRING12 = strings[12], 
    STRING13 = strings[13], 
    STRING14 = strings[14], 
    STRING15 = strings[15], 
    STRING16 = strings[16], 
    STRING17 = strings[17], 
    STRING18 = strings[18], 
    STRING19 = strings[19], 
    STRING20 = strings[20], 
    STRING21 = strings[21], 
    STRING22 = strings[22], 
    STRING23 = strings[23], 
    STRING24 = strings[24], 
    STRING25 = strings[25], 
    STRING26 = strings[26], 
    STRING27 = strings[27], 
    STRING28 = strings[28], 
    STRING29 = strings[29], 
    STRING30 = strings[30], 
    STRING31 = strings[31], 
    STRING32 = strings[32], 
    STRING33 = strings[33], 
    STRING34 = strings[34], 
    STRING35 = strings[35], 
    STRING36 = strings[36], 
    STRING37 = strings[37], 
    STRING38 = strings[38], 
    STRING39 = strings[39], 
    STRING40 = strings[40], 
    STRING41 = strings[41], 
    STRING42 = strings[42], 
    STRING43 = strings[43], 
    STRING44 = strings[44], 
    STRING45 = strings[45], 
    STRING46 = strings[46], 
    STRING47 = strings[47];
}
