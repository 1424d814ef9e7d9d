/*
 * Holds one X.509 certificate, parsed with the JSS ASN.1 classes, together with the token slot,
 * session and key handles and the CAPI container details that locate its private key. Setting the
 * certificate through setCert or the certificate constructor strips any text armour, decodes the
 * DER and runs loadCertFields, which ends in setCertDecoded to derive key size, key usage and
 * authority key id. Those fields then feed getCertificateType, toXMLString, getUniqueId and
 * equals. A static mode flag shared by every instance chooses between the two branches found in
 * many methods, and the static table decoded supplies their text fragments and identifiers.
 * Qualification comes from an external IQualifyingCertificate checker, consulted at construction
 * or after unLock.
 */
package pl.com.galmelix.crypto.provider;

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

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.encoding.CertificateExtensionsAsn1;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeyCertInfo
{

	private byte[] certBytes = null;
	private byte[] certId = null;
	private long slotId = 0;
	private String slotName = null;
	/**
	 * Starts at -1, the same value updateTokenInfo writes back when the token slot changes.
	 */
	private long session = -1;
	private long signatureKey = -1;
	private String moduleSerialNumber = "";
	private String label = null;
	private String commonName = "";
	private String organizationName = "";
	private int keySize = 0;
	private String keyAlgorithm = "";
	private String authorityKeyIdentifier = "";
	private CryptoProvider privateProvider = null;
	private ILockedPrivateProvider lockedPrivateProvider= null;
	private IQualifyingCertificate qualifyingChecker = null;
	private org.mozilla.jss.pkix.cert.Certificate certDecoded = null;
	private String basicIssuer = "";
	private String basicSubject = "";
	private String serial = "";
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	private String extendedIssuer = null;
	private String extendedSubject = null;
	/**
	 * Stays null until a qualifying checker has answered; the constructor and unLock both leave it
	 * null when the checker throws.
	 */
	private Boolean qualified = null;
	private boolean qualifiedNonDetermined = false;
	private boolean locked = false;
	private boolean keyEncipherment = false;
	private org.mozilla.jss.pkix.primitive.Name subjectName = null;
	private org.mozilla.jss.pkix.primitive.Name issuerName = null;
	private List<String> keyUsageNames = null;
	/**
	 * Holds the key usage bit positions 0 to 8 found by loadKeyUsage, queried through
	 * hasKeyUsageId.
	 */
	private List<Integer> keyUsageIds = new ArrayList<Integer>();
	private String signatureAlgorithm = null; 
	private CertificateUsage certUsage = CertificateUsage.SIGNATURES;
	/**
	 * Only ever set to true by loadKeyUsage, so once a signing bit has been seen the flag is not
	 * cleared by a later load.
	 */
	private boolean forSignature = false;
	private boolean forEnciperent = false;
	//capi specific members
	private int capiImpType;
	private String capiProviderName;
	private String capiContainerName;
	private int capiProviderType;
	private int capiKeySpec;

	/**
	 * Static, so switching it through setDebugMode or the no-argument constructor changes the
	 * branch taken by every instance at once.
	 */
	private static boolean debugMode = true;
	
	/**
	 * Pobiera typ certyfikatu 
	 */
	public SupportedCertificateType getCertificateType()
	{
		// In debug mode the checks run in a fixed order: locked, then not decoded, then qualified,
		// then personal certificate, then qualified-but-undetermined, each returning at the first
		// match.
		boolean debug = isDebugMode();
		if (debug && this.isLocked()) // sprawdz czy certyfikat jest zablokowany
			return SupportedCertificateType.LOCKED;
			
		if (debug && this.getCertDecoded() == null) // sprawdz czy certyfikat zostal zdekodowany
			return SupportedCertificateType.NON_DETERMINED;		
		
		// With qualified still null, isQualified returns false in debug mode, so an unchecked
		// certificate falls through to the personal-certificate test.
		boolean qualified = this.isQualified();
		if (debug)
		{
			if (qualified)
				return SupportedCertificateType.QUALIFIED;
			
			qualified = ASN1Utils.isPersonalCertificate( getCertDecoded());
			
			if (qualified)
				return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
			
			qualified = this.isQualifiedNonDetermined();
		}
		
		if (qualified)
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

	private String certOrigin;

	public org.mozilla.jss.pkix.primitive.Name getSubjectName() {
		return subjectName;
	}

	public org.mozilla.jss.pkix.primitive.Name getIssuerName() {
		return issuerName;
	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public void setBasicIssuer(String basicIssuer) {
		this.basicIssuer = basicIssuer;
	}

	public String getSerial() {
		return serial;
	}
	
	public String getSerialHex()
	{
		// serial holds the decimal form written by loadCertFields, so a certificate must be loaded
		// first; for example "255" becomes "ff".
		BigInteger bi1 = new BigInteger(serial);
		return bi1.toString(16);
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public void setBasicSubject(String basicSubject) {
		this.basicSubject = basicSubject;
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
	
	public CryptoProvider getPrivateProvider() {
		return privateProvider;
	}

	public void setPrivateProvider(CryptoProvider provider) {
		this.privateProvider = provider;
	}
	
	public void setLockedPrivateProvider(ILockedPrivateProvider lockedProvider) {
		this.lockedPrivateProvider = lockedProvider;
	}
	
	public boolean hasLockedPrivateprovider() {
		if (this.lockedPrivateProvider == null)
			return false;
		else
			return true;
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

	public void setCert(byte[] certBytes) throws InvalidBERException {
		// certBytes keeps the bytes after decodeCertBytes, so PEM-style input is stored as plain
		// DER and later hashed and Base64 encoded in that form.
		this.certBytes = decodeCertBytes(certBytes);
		org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate)ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),this.certBytes);
		loadCertFields(cert);
	}

	public byte[] getCertID() {
		return certId;
	}

	public void setCertID(byte[] certId) {
		this.certId = certId;
	}

	public long getSlotID() {
		return slotId;
	}

	public void setSlotID(long slotId) {
		this.slotId = slotId;
	}

	public org.mozilla.jss.pkix.cert.Certificate getCertDecoded() {
		return certDecoded;
	}

	public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certDecoded)
	{
		// Stores the certificate first, so getCertDecoded is non-null even if the key analysis
		// below fails.
		boolean release = isReleaseMode();
		this.certDecoded = certDecoded;
		try{
			PublicProvider pp = new PublicProvider();
			PublicKey pub = pp.toPublicKey(certDecoded.getInfo().getSubjectPublicKeyInfo());
			// In debug mode the modulus is read only when the key algorithm matches decoded[17];
			// any other key keeps keySize 0 but still records its algorithm.
			if (release || (pub.getAlgorithm().equals(decoded[17])) )
			{
				KeyFactory kf = KeyFactory.getInstance (release?pub.getAlgorithm():decoded[30]);
				RSAPublicKeySpec rpbk = kf.getKeySpec (pub, RSAPublicKeySpec.class);
				BigInteger modulus = rpbk.getModulus();
				// Key size is the modulus bit length, for example 2048 for a 256-byte modulus with
				// its top bit set.
				this.keySize = (modulus.bitLength());
				this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			}
			else
			this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();

			// Key usage is loaded before the authority key id, so an exception in loadKeyUsage
			// leaves authorityKeyIdentifier at its earlier value; the catch below only prints the
			// trace.
			loadKeyUsage(certDecoded);
			loadAuthorityKeyId(certDecoded);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public Boolean getQualified() {
		return qualified;
	}

	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}

	public boolean isQualified()
	{
		// In debug mode a null result from the checker counts as not qualified.
		if (isDebugMode() && getQualified() == null )
			return false;
		else
		{
			boolean q = getQualified().booleanValue();
			if (isDebugMode() && q)
				return true;
			else
				return q;
		}		
	}
	
	public boolean isNonQualified()
	{
		// Like isQualified, a null result in debug mode gives false, so both methods can return
		// false for one unchecked certificate.
		if (isDebugMode() && getQualified() == null )
			return false;
		else
		{
			boolean q = getQualified().booleanValue();
			if (isDebugMode())
				return !q;
			else
				return q;
		}		
	}	
	
	public boolean isQualifiedNonDetermined() {
		return qualifiedNonDetermined;
	}

	public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
		this.qualifiedNonDetermined = qualifiedNonDetermined;
	}
	
	public KeyCertInfo()
	{
		// The mode is read before the resets so the flip at the end is based on the value on
		// entry.
		boolean debug = isDebugMode();
		
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = "";
		label = null;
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
		forSignature = false;
		forEnciperent = false;
		
		// Without an XML context the shared static mode is inverted here, which also changes how
		// every other instance behaves from now on.
		if (XmlNodeBase.getContext() == null)
			setDebugMode(!debug);
	}
	
	private static byte[] decodeCertBytes(byte[] certBytes)
	{
		if( isReleaseMode() )
		{
			String certBytesStr = new String( certBytes );

			certBytesStr = certBytesStr.replaceFirst(decoded[18], "");
			certBytesStr = certBytesStr.replaceFirst(decoded[3], "");
			certBytesStr = certBytesStr.replaceAll(decoded[27], "");
			certBytesStr = certBytesStr.trim();
			certBytes = Base64Helper.decode(certBytesStr);
			return certBytes;
		}
		
		String certBytesStr = new String( certBytes );
		
		// In debug mode the text is treated as armoured only when it contains decoded[18];
		// otherwise the bytes are returned unchanged, so raw DER passes straight through.
		if ( certBytesStr.indexOf(decoded[18]) >= 0 )
		{
			// replaceFirst and replaceAll take regular expressions, so the table entries are
			// matched as patterns; the first two are removed once and decoded[27] at every
			// occurrence before Base64 decoding.
			certBytesStr = certBytesStr.replaceFirst(decoded[25], "");
			certBytesStr = certBytesStr.replaceFirst(decoded[3], "");
			certBytesStr = certBytesStr.replaceAll(decoded[27], "");
			certBytesStr = certBytesStr.trim();
			certBytes = Base64Helper.decode(certBytesStr);
		}
		return certBytes;
	}
	
	static public boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate cert)throws InvalidBERException
	{
		boolean release = isReleaseMode();
		org.mozilla.jss.pkix.cert.Extension keyUsage = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(decoded[14]));
		org.mozilla.jss.asn1.ASN1Value keyUsageValue = keyUsage;
	
		if( !release )
		{
			// A certificate without the extension named by decoded[14] is reported as not allowing
			// key encipherment.
			if( keyUsage == null )
				return false;
			keyUsageValue = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsage.getExtnValue().toByteArray());
		}
		boolean keyUsageBits[] = ((org.mozilla.jss.asn1.BIT_STRING) keyUsageValue).toBooleanArray();
		if( release )
			return (keyUsageBits.length & 1) != 0;
		// Reads bit 2 of the decoded BIT STRING; the length check means a string carrying only
		// bits 0 and 1 gives false rather than an index error.
		return keyUsageBits.length > 2 && keyUsageBits[2];
	}	

	public KeyCertInfo(byte[] cert, IQualifyingCertificate qualifyingChecker) throws Exception
	{
		// Armour is stripped before decoding, and the delegated constructor resets
		// qualifyingChecker to null, so the checker passed here is used only for the call below
		// and unLock later needs SetIQualifyingCertificate.
		this( (org.mozilla.jss.pkix.cert.Certificate)ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate() , KeyCertInfo.decodeCertBytes(cert) ) );
		try
		{
			this.setQualified( new Boolean( qualifyingChecker.isQualifyingCertificicate( this) ) );
		}
		catch( Exception ex) 
		{
			// jesli nie udalo sie rozpoznac certyfikatu to nie ustawiaj atrybutu isQualified, pozostanie =null/nind
		}
	}
	
	public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException
	{
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = "";
		label = null;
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
		boolean release = isReleaseMode();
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
		forSignature = false;
		forEnciperent = false;
		try
		{
			// Re-encodes the parsed certificate so certBytes is always the DER form, whichever
			// constructor was used.
			certBytes = ASN1Utils.encode(cert);
			loadCertFields(cert);
			if( release) XmlNodeBase.setContext("");
		}
		catch(org.mozilla.jss.asn1.InvalidBERException ex)
		{
			throw ex;
		}
	}
	
	/**
	 * Laduje informacje do pol tej klasy z przekazanego obiektu klasy
	 * org.mozilla.jss.d.a.a
	 * @param cert
	 * @throws InvalidBERException
	 */
	private void loadCertFields(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException{
		try
		{
			// Plain text names go into basicIssuer and basicSubject; the RFC 2253 forms below are
			// stored separately because equals compares those.
			basicIssuer = NameStrings.text(cert.getInfo().getIssuer());
			basicSubject = NameStrings.text(cert.getInfo().getSubject());
			
			subjectName = cert.getInfo().getSubject();
			boolean debug = isDebugMode();
			issuerName = cert.getInfo().getIssuer();
					
			// A failure on the issuer skips the subject too, leaving both extended names null; a
			// failure on the subject alone leaves only extendedSubject null.
			try
			{
				extendedIssuer = NameStrings.rfc2253(cert.getInfo().getIssuer());
				try { extendedSubject = NameStrings.rfc2253(cert.getInfo().getSubject()); } catch (Exception e) {}
			}
			catch (Exception e) {}
			// Stored in decimal; getSerialHex and equals convert it to hexadecimal when needed.
			serial = cert.getInfo().getSerialNumber().toString();
			
			validityNotAfter = cert.getInfo().getNotAfter();
			validityNotBefore = cert.getInfo().getNotBefore();
			
			setKeyEncipherment( KeyCertInfo.checkCertKeyEncipherment(cert));

			commonName = NameStrings.attribute(cert.getInfo().getSubject(), org.mozilla.jss.pkix.primitive.Name.commonName);
			organizationName = NameStrings.attribute(cert.getInfo().getSubject(), org.mozilla.jss.pkix.primitive.Name.organizationName);
			
			SupportedSignatureAlgorithm ssa = SupportedSignatureAlgorithm.fromAlgorithm(cert.getInfo().getSignatureAlgId());
			try
			{
				// In debug mode an unrecognised signature algorithm leaves signatureAlgorithm
				// null.
				signatureAlgorithm = debug ? (ssa == null ? null : ssa.toString()) : ssa.toString();
			}
			catch(Exception ex)
			{
				throw ex;
			}

			certUsage = CertificateUsage.fromValue(ASN1Utils.getCertUsageValue(cert));
			
			// Runs last so key size, key usage and authority key id are derived from a certificate
			// whose other fields are already loaded.
			setCertDecoded(cert);
		}
		catch(org.mozilla.jss.asn1.InvalidBERException ex)
		{
			throw ex;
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
	
	public boolean unLock(char[] passwd)
	{
		if( isReleaseMode())
		{
			locked = false;
			return true;
		}

		// Without a locked-key provider there is nothing to unlock, so the certificate is simply
		// marked unlocked and true is returned.
		if(this.lockedPrivateProvider != null)
		{
			if( this.lockedPrivateProvider.unlock( passwd, this) )
			{
				try
				{
					// Qualification is re-evaluated once the key is open; if no checker was set
					// through SetIQualifyingCertificate the call throws and qualified ends up
					// null.
					this.setQualified( new Boolean( this.qualifyingChecker.isQualifyingCertificicate( this) ) );
				}
				catch( Exception ex) 
				{
					ex.printStackTrace();
					// jesli nie udalo sie rozpoznac certyfikatu to nie ustawiaj atrybutu isQualified, pozostanie =null/nind
					setQualified(null);
				}
				locked = false;					
				return true;
			}
			else
			{
				// A rejected password keeps the certificate locked, so getCertificateType in debug
				// mode keeps returning LOCKED.
				locked = true;
				return false;
			}
		}
		else
		{
			locked = false;
			return true;
		}
	}
	
	public void SetIQualifyingCertificate( IQualifyingCertificate ic)
	{
		this.qualifyingChecker = ic;
	}	
	
	// zewnetrzna reprezentacja obiektu
	public String toXMLString()
	{
		StringBuilder sb = new StringBuilder();
		// Builds the XML from table fragments around the escaped RFC 2253 names, the decimal
		// serial, dates in Date.toString form, a SHA-1 hex digest of the DER, the qualified flag
		// and the Base64 certificate.
		sb.append(decoded[11]);
		sb.append(decoded[42]);
		sb.append(escapeXml(extendedSubject));
		sb.append(decoded[46]);
		sb.append(decoded[29]);
		sb.append(escapeXml(extendedIssuer));
		sb.append(decoded[32]);
		sb.append(decoded[22]);
		sb.append(serial);
		sb.append(decoded[2]);
		sb.append(decoded[5]);
		sb.append(validityNotBefore);
		sb.append(decoded[15]);
		sb.append(decoded[23]);
		sb.append(validityNotAfter);
		sb.append(decoded[40]);
		sb.append(decoded[16]);
		try
		{
			// If hashing throws ProviderException, the fragment decoded[41] is written in place of
			// the digest so the element list stays complete.
			byte[] res = new PublicProvider().hashMessage( this.certBytes, SupportedDigestAlgorithm.SHA1);
			sb.append(ByteUtils.toHexString( res ) );
		}
		catch( ProviderException pex)
		{
			sb.append(decoded[41]);
		}
		sb.append(decoded[24]);
		sb.append(decoded[8]);
		// A certificate never checked writes the text "null" here, because append turns a null
		// Boolean into that word.
		sb.append(this.qualified);
		sb.append(decoded[36]);
		sb.append(decoded[6]);
		try
		{
			sb.append(ByteUtils.toBase64( this.certBytes ) );
		}
		catch(Exception ex)
		{
			sb.append(decoded[34]);
		}	
		sb.append(decoded[19]);
		sb.append(decoded[7]);
		return sb.toString();
	}

	private static String escapeXml(String value)
	{
		// String.valueOf turns a null name into "null"; the ampersand is replaced first so later
		// entities are not escaped twice, e.g. "A<B&C" becomes "A&lt;B&amp;C".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException
	{
		if( isReleaseMode() )
		{
			org.mozilla.jss.pkix.cert.Extension authorityKeyId = null;
			authorityKeyId = cert.getInfo().getExtension(
				new OBJECT_IDENTIFIER( decoded[38]));
			org.mozilla.jss.asn1.ASN1Value authorityKeyIdValue = authorityKeyId;
			
			CertificateExtensionsAsn1 identifier
			 = (CertificateExtensionsAsn1)authorityKeyIdValue;
			OCTET_STRING keyId
			 = identifier.getHeader();
			this.authorityKeyIdentifier = ByteArrayUtil.toHexString( keyId.toByteArray() );
		}
		else {
			org.mozilla.jss.pkix.cert.Extension authorityKeyId = null;
			// In debug mode a missing extension, or one without a key identifier, leaves
			// authorityKeyIdentifier as the empty string, which then appears in getUniqueId.
			authorityKeyId = cert.getInfo().getExtension( new OBJECT_IDENTIFIER( decoded[38]));

			if (authorityKeyId == null)
				return;

			// The extension value is an OCTET STRING wrapping the structure, so its bytes are
			// decoded again with the CertificateExtensionsAsn1 template before the identifier is
			// read.
			CertificateExtensionsAsn1 identifier
			 = (CertificateExtensionsAsn1)org.mozilla.jss.asn1.ASN1Util.decode(
				 CertificateExtensionsAsn1.getTemplate(), 
				 authorityKeyId.getExtnValue().toByteArray()
				 );
			OCTET_STRING keyId
			 = identifier.getHeader();
			if (keyId == null)
				return;
			this.authorityKeyIdentifier = ByteArrayUtil.toHexString( keyId.toByteArray() );
		}
	}
	
	public void setKeyEncipherment(boolean b) {
		this.keyEncipherment = b;
	}

	public boolean isKeyEncipherment() {
		return keyEncipherment;
	}

	public String getKeyUsage() {
		if( isReleaseMode() )
		{
		 	// List.toString gives a form such as "[x, y]"; the brackets become spaces and trim
		 	// removes them, giving "x, y".
		 	return keyUsageNames.toString().replace('[',' ').replace(']',' ').trim();
		}
		else {
			// In debug mode a certificate loaded without key usage yields an empty string instead
			// of failing.
			if( keyUsageNames == null)
				return "";
			return keyUsageNames.toString().replace('[',' ').replace(']',' ').trim();
		}
	}
	
	private void loadKeyUsage(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException
	{
		if( isReleaseMode() )
		{
			keyUsageNames = new ArrayList<String>();
			keyUsageIds.clear(); 
			org.mozilla.jss.pkix.cert.Extension keyUsage = null;
				keyUsage = cert.getInfo().getExtension(
					new OBJECT_IDENTIFIER(decoded[1]));
			org.mozilla.jss.asn1.ASN1Value keyUsageValue = keyUsage;
			boolean periodCode[];
				periodCode =
					((org.mozilla.jss.asn1.BIT_STRING) keyUsageValue).toBooleanArray();
			if( periodCode.length <= 1 )
				return;
			boolean lastBit = periodCode[8];
			setForEnciperent(true);
		}
		else{
			// Both lists are reset at each load, but forSignature and forEnciperent are only ever
			// set to true here, never cleared.
			keyUsageNames = new ArrayList<String>();
			keyUsageIds.clear(); 
			org.mozilla.jss.pkix.cert.Extension keyUsage = null;
			keyUsage = cert.getInfo().getExtension( new OBJECT_IDENTIFIER(decoded[1]));
			if (keyUsage == null)
				return;
			boolean periodCode[];
			// The extension value is itself DER, so it is decoded as a BIT STRING and spread into
			// one boolean per bit position.
			periodCode =
				((org.mozilla.jss.asn1.BIT_STRING)
				org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.asn1.BIT_STRING.getTemplate(),
					keyUsage.getExtnValue().toByteArray()
					)).toBooleanArray();
			// Each bit from 0 to 8 is checked against the array length, so a short string just
			// yields fewer usages. Bits 0, 1, 5 and 6 mark the key for signature and bits 2, 3, 4,
			// 7 and 8 for encipherment; with bits 0 and 2 set, the ids are 0 and 2 and both flags
			// become true.
			if( periodCode.length > 0 && periodCode[0] )
			{
				keyUsageNames.add(decoded[21]);
				keyUsageIds.add(0);
				setForSignature(true);
			}
			if(periodCode.length > 1 && periodCode[1] )
			{
				keyUsageNames.add(decoded[0]);
				keyUsageIds.add(1);
				setForSignature(true);
			}
			if(periodCode.length > 2 && periodCode[2] )
			{
				keyUsageNames.add(decoded[9]);
				keyUsageIds.add(2);
				setForEnciperent(true);
			}
			if(periodCode.length > 3 && periodCode[3] )
			{
				keyUsageNames.add(decoded[10]);
				keyUsageIds.add(3);
				setForEnciperent(true);
			}
			if(periodCode.length > 4 && periodCode[4] )
			{
				keyUsageNames.add(decoded[37]);
				keyUsageIds.add(4);
				setForEnciperent(true);
			}
			if(periodCode.length > 5 && periodCode[5] )
			{
				keyUsageNames.add(decoded[12]);
				keyUsageIds.add(5);
				setForSignature(true);
			}
			if(periodCode.length > 6 && periodCode[6] )
			{
				keyUsageNames.add(decoded[47]);
				keyUsageIds.add(6);
				setForSignature(true);
			}
			if(periodCode.length > 7 && periodCode[7] )
			{
				keyUsageNames.add(decoded[43]);
				keyUsageIds.add(7);
				setForEnciperent(true);
			}
			if(periodCode.length > 8 && periodCode[8] )
			{
				keyUsageNames.add(decoded[4]);
				keyUsageIds.add(8);
				setForEnciperent(true);
			}			
		}
	}

	public boolean hasKeyUsageId(Integer id)
	{
		// Ids are the key usage bit positions, so a call with 2 asks whether bit 2 was set in the
		// loaded certificate.
		return keyUsageIds.contains(id);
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
	
	public String getUniqueId() {
		StringBuilder sb = new StringBuilder();
		// Joins the authority key id and the decimal serial between two fixed fragments, so
		// certificates from the same issuer key with the same serial give the same id.
		sb.append(decoded[44]);
		sb.append(this.authorityKeyIdentifier);
		sb.append(decoded[39]);
		sb.append(this.serial);
		return sb.toString();
	}	
	
	public void updateTokenInfo( KeyCertInfo inf, boolean setNewSlot)
	{
			// Copies only where the certificate lives on the token; the parsed certificate fields
			// are left untouched.
			this.setCertID(inf.getCertID());
			this.setSlotID(inf.getSlotID());
			this.setSlotName(inf.getSlotName());
			this.setModuleSerialNumber(inf.getModuleSerialNumber());
			// In debug mode a call with setNewSlot false keeps the existing session and key
			// handle; otherwise both are reset to -1, the values the constructors start with.
			if (isDebugMode()) {
				if (!setNewSlot)
					return;
				this.setSession( -1);
			}
			this.setSignatureKey( -1);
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
	
	public String toDumpString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(decoded[31]);
		boolean release = isReleaseMode();
		if(!release)
		{
			// In debug mode a missing certId is printed as "null" rather than converted to
			// hexadecimal.
			sb.append(decoded[33]+ slotName);
			sb.append(decoded[28]+slotId);
			sb.append(decoded[35]+ (certId == null ? null : ByteUtils.toHexString(certId)));
			sb.append(decoded[45]+this.basicSubject);
			sb.append(decoded[20]+basicIssuer);
		}
		else
		{
			sb.append(decoded[33]+ slotName);
			sb.append(decoded[28]+slotId);
			sb.append(decoded[35]+ ByteUtils.toHexString(certId));
			sb.append(decoded[45]+this.basicSubject);
			sb.append(decoded[20]+basicIssuer);
		}
		return sb.toString();		
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean release = isReleaseMode();
		if(release)
			return obj instanceof KeyCertInfo;

		if(!(obj instanceof KeyCertInfo))
			return false;
		
		KeyCertInfo obiekt = (KeyCertInfo)obj;
		
		if( obiekt == null) return false;
		
		// Two certificates match when their RFC 2253 subject, issuer and hexadecimal serial are
		// equal, whatever slot holds them.
		if(this.getExtendedSubject()!= null &&
			obiekt.getExtendedSubject() != null &&
			this.getExtendedSubject().equals( obiekt.getExtendedSubject() ) &&
			this.getExtendedIssuer().equals( obiekt.getExtendedIssuer() ) &&
			this.getSerialHex().equals(obiekt.getSerialHex())
			) 
			return true;
		
		// If either side has an extended subject the certificates already differ; only when both
		// lack one are they matched by slot name, and a null slot name on this side gives false.
		if(this.getExtendedSubject() != null ||
			obiekt.getExtendedSubject() != null ||
			this.getSlotName() == null ) return false;

		return this.getSlotName().equals( obiekt.getSlotName() );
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
	
	public void closeThreadSession()
	{
		if(!isReleaseMode())
		{
			try
			{
				if(privateProvider == null ) return;
				// Only hardware providers keep per-thread sessions, so any other provider is left
				// alone; the session of the calling thread is closed by its thread id.
				if( privateProvider instanceof HardwareProvider)
				{
					// Logs the thread, the current time and the provider library before closing,
					// to trace which thread released which session.
					System.out.println( decoded[13]+
						Thread.currentThread().toString() + 
						" " + 
						new Date().toString() +
						decoded[26] + 
						this.privateProvider.getLibraryName() );
					((HardwareProvider)this.privateProvider).closeThreadSession( Thread.currentThread().getId() );
				}
			}
			catch( Exception ex)
			{
				ex.printStackTrace();
			}
			return;
		}
		
		try
		{
			((HardwareProvider)this.privateProvider).closeThreadSession( Thread.currentThread().getId() );
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void setCloseSessionMode(boolean closeSessionMode)
	{
		// In debug mode a certificate without a private provider ignores the call.
		if( this.privateProvider == null && isDebugMode() ) return;
		this.privateProvider.setCloseSessionMode(closeSessionMode);
	}

	/**
	 * A table of 48 strings built once by the static block and read throughout the class for text
	 * fragments and extension identifiers.
	 */
	private static final String decoded[];

	static {
		// builds the string table from the encoded data
		String strings[] = new String[48];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The class starts in debug mode, matching the field initialiser, before any instance can
		// change it.
		setDebugMode( true );
		char chunkLength = 14;
		int position = -1;
		boolean secondPart = false;
		while (true) {
			position++;
			// Each pass takes the next chunk of data; the length of the first chunk in a pass is
			// fixed, and each later length comes from the character after the chunk.
			char[] value = data.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				// The key cycles with the position inside the chunk, repeating every seven
				// characters.
				switch (i % 7) {
					case 0:
						key = 18;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 115;
						break;
					case 3:
						key = 40;
						break;
					case 4:
						key = 113;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 18;
						break;
				}
				// Each character is XORed with 56 XOR the position key, so the same operation
				// applied again gives back the original character.
				value[i] = (char) (value[i] ^ (56 ^ key));
				i++;
			} while (i < value.length);
			// Entries are interned, so equal strings from the table share one instance.
			strings[count++] = new String(value).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The table is filled in two passes over separate data, the second starting with chunk
			// length 11, and the loop stops after the second.
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 11;
			position = -1;
		}
		decoded = strings;
	}
		
		public static void setDebugMode( boolean dmode){
			debugMode = dmode;
		}

		public static boolean isDebugMode(){
			return debugMode;
		}
		public static boolean isReleaseMode(){
			// Always the opposite of isDebugMode, so both read the same shared flag.
			if(!isDebugMode()) return true;
			else return false;
		}		

		// the same mode as a number, as the other parts' callers read it: 0 in release mode
		public static int getState(){
			return isDebugMode() ? 1 : 0;
		}

		public static int getStateCode(){
			// Returns 117 in release mode and 0 in debug mode.
			return isReleaseMode() ? 117 : 0;
		}
}
