/*
 * Holds one certificate together with the token location of its key and the values parsed from it.
 * A certificate arrives as raw or text-wrapped bytes, or as a parsed JSS Certificate. The
 * constructors and setCert pass it to loadFields, which fills names, serial, validity, signature
 * algorithm and usage, then calls setCertDecoded to add key size and algorithm, key-usage bits and
 * key identifier. Token code sets the slot, session and provider fields separately, and unLock,
 * closeThreadSession and setCloseSessionMode act through those providers. A static inverted flag
 * shared by all instances selects between two branches in many methods, and every text constant
 * comes from a table built at class load.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.encoding.NameStrings;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.KeyIdentifierValue;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CloudProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.LockedProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualificationChecker;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class KeyCertInfo{

	/**
	 * DER bytes of the certificate, filled by setCert through decodeCert or by the Certificate
	 * constructor through re-encoding; toXMLString hashes and Base64-encodes them.
	 */
	private byte[] cert = null;
	private byte[] certID = null;
	private long slotID = 0;
	private String slotName = null;
	private CryptoProvider privateProvider;
	private LockedProvider lockedPrivateProvider;
	/**
	 * Starts at -1 like signatureKey; updateTokenInfo puts that value back when a new session is
	 * opened.
	 */
	private long session = -1;
	private long signatureKey = -1;
	private String moduleSerialNumber = "";
	private String reserved = null;
	private org.mozilla.jss.pkix.cert.Certificate certDecoded;
	private QualificationChecker qualifyingChecker;
	private String commonName = "";
	private String organizationName = "";
	private int keySize = 0;
	private String keyAlgorithm = "";
	private String authorityKeyIdentifier = "";

	private String basicIssuer = "";
	private String basicSubject = "";
	private String serial = "";
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	private String extendedIssuer = null;
	private String extendedSubject = null;
	/**
	 * Null means no qualification result yet, or the checker threw; isQualified and isNonQualified
	 * both answer false for null in the non-inverted branch.
	 */
	private Boolean qualified = null;
	private boolean qualifiedNonDetermined = false;
	private boolean locked = false;
	private boolean keyEncipherment = false;
	private org.mozilla.jss.pkix.primitive.Name subjectName = null;
	private org.mozilla.jss.pkix.primitive.Name issuerName = null;
	/**
	 * Stays null until loadKeyUsages runs; getKeyUsage reports an empty string in that case.
	 */
	private List<String> keyUsages = null;
	/**
	 * Holds key-usage bit positions 0 to 8, in ascending order, as added by loadKeyUsages.
	 */
	private List<Integer> keyUsageIds = new ArrayList<Integer>();
	private String signatureAlgorithm = null;
	private CertificateUsage certUsage = CertificateUsage.SIGNATURES;
	
	private String capiProviderName; 
	private String capiContainerName; 
	private int capiProviderType; 
	private int capiKeySpec; 
	private int capiImpType;
	private String certOrigin;
	
	
	
	/**
	 * Like forEnciperent, this is only ever set to true by loadKeyUsages and is never cleared when
	 * usages are reloaded.
	 */
	private boolean forSignature = false;
	private boolean forEnciperent = false;
	
	
	
	/**
	 * Checks run in order: locked, then not decoded, then qualified, then personal certificate,
	 * then the non-determined flag. For example, an unlocked decoded certificate with qualified
	 * FALSE and qualifiedNonDetermined true gives QUALIFIED_NON_CONFIRMED. With the inverted flag
	 * set, only the qualified value decides between QUALIFIED_NON_CONFIRMED and NONQUALIFIED.
	 */
	public SupportedCertificateType getCertificateType() {
		boolean inverted = isInverted();
		if (!inverted) {
			if (isLocked()) {
				return SupportedCertificateType.LOCKED;
			}
			if (getCertDecoded() == null) {
				return SupportedCertificateType.NON_DETERMINED;
			}
		}
		boolean qualifiedType = isQualified();
		if (!inverted) {
			if (qualifiedType) {
				return SupportedCertificateType.QUALIFIED;
			}
			if (ASN1Utils.isPersonalCertificate(getCertDecoded())) {
				return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
			}
			qualifiedType = isQualifiedNonDetermined();
		}
		if (qualifiedType) {
			return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
		}
		return SupportedCertificateType.NONQUALIFIED;
	}
	
	/**
	 * Origin of this certificate
	 * 
	 * @return certificate origin
	 */
	public String getCertOrigin() {
		return certOrigin;
	}

	/**
	 * Origin of this certificate
	 * 
	 * @param certOrigin
	 */
	public void setCertOrigin(String certOrigin) {
		this.certOrigin = certOrigin;
	}

	public int getCapiImpType() {
		return capiImpType;
	}

	public void setCapiImpType(int capiImpType) {
		this.capiImpType = capiImpType;
	}

	/**
	 * @return String CAPI provider name
	 */
	public String getCapiProviderName() {
		return capiProviderName;
	}


	public void setCapiProviderName(String capiProviderName) {
		this.capiProviderName = capiProviderName;
	}


	/**
	 * @return String container name for key
	 */
	public String getCapiContainerName() {
		return capiContainerName;
	}


	public void setCapiContainerName(String capiContainerName) {
		this.capiContainerName = capiContainerName;
	}

	/**
	 * @return int capi provider type
	 */
	public int getCapiProviderType() {
		return capiProviderType;
	}


	public void setCapiProviderType(int capiProviderType) {
		this.capiProviderType = capiProviderType;
	}


	/**
	 * @return int capi key spec
	 */
	public int getCapiKeySpec() {
		return capiKeySpec;
	}


	public void setCapiKeySpec(int capiKeySpec) {
		this.capiKeySpec = capiKeySpec;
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
	 * The serial is kept as a decimal string from loadFields, so "255" gives "ff": lower case and
	 * with no leading zeros.
	 */
	public String getSerialHex() {
		return new BigInteger(serial).toString(16);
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
	
	

	public CryptoProvider getPrivateProvider() {
		return privateProvider;
	}

	public void setPrivateProvider(CryptoProvider privateProvider) {
		this.privateProvider = privateProvider;
	}

	public void setLockedPrivateProvider(LockedProvider locked) {
		this.lockedPrivateProvider = locked;
	}
	
	public boolean hasLockedPrivateprovider(){
		if (this.lockedPrivateProvider != null)
			return true;
		else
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
		return cert;
	}

	/**
	 * Unwraps the input with decodeCert before parsing, then refills every parsed field from the
	 * result; a parse failure throws InvalidBERException after cert has already been replaced.
	 */
	public void setCert(byte[] bs) throws InvalidBERException {
		this.cert = decodeCert(bs);
		loadFields((org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cert));
	}

	public byte[] getCertID() {
		return certID;
	}

	public void setCertID(byte[] certID) {
		this.certID = certID;
	}

	public long getSlotID() {
		return slotID;
	}

	public void setSlotID(long slotID) {
		this.slotID = slotID;
	}
	
	public org.mozilla.jss.pkix.cert.Certificate getCertDecoded() {
		return certDecoded;
	}

	/**
	 * The flag is read before any work so both branches below see one value.
	 */
	public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate cert) {
		boolean notInverted = isNotInverted();
		this.certDecoded = cert;
		PublicKey pKey;
		try {
			pKey = new PublicProvider().toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
			
			String alg = pKey.getAlgorithm();
			// In the non-inverted branch, only an algorithm equal to table entry 17 goes on to
			// have its size measured; any other algorithm records its name and leaves keySize at
			// its previous value.
			if (notInverted && !alg.equals(decodedStrings[17])) {
				keyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			} else {
				if (notInverted)
					alg = decodedStrings[28];

				// Reads the public key as an RSA key spec and takes the modulus bit length, so a
				// 2048-bit modulus gives keySize 2048.
				KeyFactory factory = KeyFactory.getInstance(alg);
				KeySpec keyspec = factory.getKeySpec(pKey, RSAPublicKeySpec.class);
				BigInteger modulus = ((RSAPublicKeySpec) keyspec).getModulus();
				keySize = modulus.bitLength();
			    keyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			}
			// Key usages and the key identifier load only if the key steps above succeed; any
			// exception is printed and swallowed, leaving those fields as they were.
			loadKeyUsages(cert);
			loadKeyIdentifier(cert);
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
	 * In the non-inverted branch a null result counts as not qualified.
	 */
	public boolean isQualified(){
		if (isNotInverted())
			if (getQualified() == null)
				return false;
		return getQualified().booleanValue();
	}
	
	/**
	 * In the non-inverted branch this negates the stored value, and null gives false, so an
	 * unevaluated certificate is neither qualified nor non-qualified.
	 */
	public boolean isNonQualified(){
		boolean notInverted = isNotInverted();
		if (notInverted)
			if (getQualified() == null)
				return false;
		boolean value = getQualified().booleanValue();
		if (!notInverted)
			return value;
		return !value;
	}

	public boolean isQualifiedNonDetermined() {
		return qualifiedNonDetermined;
	}

	public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
		this.qualifiedNonDetermined = qualifiedNonDetermined;
	}

	/**
	 * Each call made while AbstractXmlNode has no base URI flips the class-wide inverted flag,
	 * which changes behaviour for every instance.
	 */
	public KeyCertInfo() {
		boolean wasInverted = isInverted();
		if (AbstractXmlNode.getBaseUri() == null){
			setInverted(!wasInverted);
		}
	}


	
	private static byte[] decodeCert(byte[] coded){
		// Uses the platform default charset; DER input without the marker from table entry 36 is
		// returned unchanged in the non-inverted branch.
		String certstr = new String(coded);
		String prefix = decodedStrings[36];
		if (isNotInverted()){
			if (certstr.indexOf(prefix) < 0)
				return coded;
			prefix = decodedStrings[46];
		}
		// replaceFirst and replaceAll treat the table entries as regular expressions; what remains
		// after trimming must be valid Base64.
		String t = certstr.replaceFirst(prefix, "");
		t = t.replaceFirst(decodedStrings[38], "");
		t = t.replaceAll(decodedStrings[43], "");
		t = t.trim();
		return Base64Helper.decode(t);
	}
	
	
	/**
	 * Checks bit 2 of the bit string extension of this certificate
	 * 
	 * @param certificate
	 * @return true if the bit is set
	 * @throws InvalidBERException
	 */
	public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate certificate) throws InvalidBERException {
		// Returns false when the extension is missing, or when its bit string has three bits or
		// fewer.
		String oid = decodedStrings[35];
		org.mozilla.jss.pkix.cert.Extension f =  certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(oid));
		boolean inverted = isInverted();
		org.mozilla.jss.asn1.ASN1Value obj = f;
		if (!inverted) {
			if (f == null){
				return false;
			}
			obj =  org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), f.getExtnValue().toByteArray());
		}
		// With the inverted flag set, the extension object itself is cast, and the result is
		// whether the bit array length is odd.
		boolean[] bb = ((org.mozilla.jss.asn1.BIT_STRING)obj).toBooleanArray();

		int m = bb.length;
		if (inverted)
			m = m & 1;
		else
			if (m > 2){
				m = bb[2] ? 1:0;
				if (m == 0)
					return false;
			}else{
				return false;
			}
		return m != 0;		
	}
	
	
	/**
	 * Constructs fields basing on given params
     *
     * @param certificate binary certificate value
     * @param checker qualification checker implementation
     * 
     * 
     * @throws Exception 
	 */
	public KeyCertInfo(byte[] certificate, QualificationChecker checker) throws Exception {
		this((org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate
				.getTemplate(), decodeCert(certificate)));
		try {
			// Any checker failure, including a null checker, is swallowed and leaves qualified
			// null.
			this.setQualified(new Boolean(checker.isQualifyingCertificicate(this)));
		} catch (Exception e1) {
		}

	}

	/**
	 * Constructs fields basing on given X509 Certificate
	 * 
	 * @param c X509 certificate
	 * 
	 * @throws InvalidBERException
	 */
	public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate c) throws InvalidBERException {
		// The flag is captured before any work because the last step of this constructor depends
		// on its value at entry.
		boolean notInverted = isNotInverted();
		// Resets every parsed and token field to the same defaults as the field initializers, so
		// loadFields starts from a known state.
		cert = null;
		certID = null;
		slotID = 0;
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = "";
		reserved = null;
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
		keyEncipherment  = false;
		subjectName  = null;
		issuerName  = null;
		keyUsages  = null;
		keyUsageIds = new ArrayList<Integer>();
		signatureAlgorithm  = null;
		certUsage = CertificateUsage.SIGNATURES;
		forSignature  = false;
		forEnciperent  = false;
		// Stores the DER encoding of the given object, so cert and certDecoded describe the same
		// certificate.
		this.cert = ASN1Utils.encode(c);
		loadFields(c);
		// When the flag was set on entry, this installs a non-null base URI, so later no-argument
		// constructors stop toggling the flag.
		if (!notInverted) {
			AbstractXmlNode.setBaseUri("");
		}

	}

	/**
	 * Fills names, serial, validity, usage and algorithm fields, and must finish with
	 * setCertDecoded, which adds the key-derived fields.
	 */
	private void loadFields(org.mozilla.jss.pkix.cert.Certificate c) throws InvalidBERException {
		this.setBasicIssuer(NameStrings.text(c.getInfo().getIssuer()));
		this.setBasicSubject(NameStrings.text(c.getInfo().getSubject()));
		boolean notInverted = isNotInverted();
		this.subjectName = c.getInfo().getSubject();
		this.issuerName = c.getInfo().getIssuer();
		// If the issuer conversion throws, the subject conversion is skipped and extendedSubject
		// keeps its previous value; a failure on the subject alone keeps the issuer.
		try {
			this.extendedIssuer = NameStrings.rfc2253(c.getInfo().getIssuer());
			try {
				this.extendedSubject = NameStrings.rfc2253(c.getInfo().getSubject());
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		// Stored in decimal; getSerialHex and equals convert it to hex when needed.
		this.setSerial(c.getInfo().getSerialNumber().toString());
		this.setValidityNotAfter(c.getInfo().getNotAfter());
		this.setValidityNotBefore(c.getInfo().getNotBefore());
		this.setKeyEncipherment(checkCertKeyEncipherment(c));
		this.commonName = NameStrings.attribute(c.getInfo().getSubject(), org.mozilla.jss.pkix.primitive.Name.commonName);
		this.organizationName = NameStrings.attribute(c.getInfo().getSubject(), org.mozilla.jss.pkix.primitive.Name.organizationName);
		SupportedSignatureAlgorithm sigAligSupported = SupportedSignatureAlgorithm
				.fromAlgorithm(c.b());
		// An unsupported signature algorithm is recorded as null.
		this.signatureAlgorithm = (notInverted && sigAligSupported == null) ? null
				: sigAligSupported.toString();
		String certificateExtension = ASN1Utils.getCertificateExtension(c);
		certUsage = CertificateUsage.fromExtension(certificateExtension);

		this.setCertDecoded(c);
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
	 * Without a locked provider, or with the inverted flag set, the entry is marked unlocked and
	 * true is returned, whatever the password.
	 */
	public boolean unLock(char[] password) {
		boolean notInverted = isNotInverted();
		if (notInverted)
			if (lockedPrivateProvider != null){
				// On success qualification is re-evaluated now, since it may not have been
				// possible while the key was locked.
				boolean unlocked = lockedPrivateProvider.unlock(password, this);
				if (notInverted)
					if (unlocked) {
						try {
							// Uses the checker from SetIQualifyingCertificate; a null or failing
							// checker leaves qualified null while the unlock still succeeds.
							this.setQualified(new Boolean(qualifyingChecker.isQualifyingCertificicate(this)));
						} catch (Exception e1) { 
							e1.printStackTrace();
							this.setQualified(null);
						}
						locked = false;
						return true;
					} else {
						locked = true;
						return false;
					}
				return unlocked;
			}
		locked = false;
		return true;
	}

	public void SetIQualifyingCertificate(QualificationChecker qualifyingChecker) {
		this.qualifyingChecker = qualifyingChecker;
	}

	/**
	 * Fills fixed fragments from the table with XML-escaped subject and issuer, the decimal
	 * serial, Date.toString values, a SHA-1 fingerprint in hex, the qualified value (printing
	 * "null" when unset) and the Base64 certificate.
	 */
	public String toXMLString() {
		StringBuilder buff = new StringBuilder();
		buff.append(decodedStrings[31]);
		buff.append(decodedStrings[29]);
		buff.append(escapeXml(this.extendedSubject));
		buff.append(decodedStrings[6]);
		buff.append(decodedStrings[18]);
		buff.append(escapeXml(this.extendedIssuer));
		buff.append(decodedStrings[45]);
		buff.append(decodedStrings[0]);
		buff.append(this.serial);
		buff.append(decodedStrings[2]);
		buff.append(decodedStrings[37]);
		buff.append(this.validityNotBefore);
		buff.append(decodedStrings[21]);
		buff.append(decodedStrings[4]);
		buff.append(this.validityNotAfter);
		buff.append(decodedStrings[42]);
		buff.append(decodedStrings[24]);
		try {
			PublicProvider pp = new	PublicProvider();
			// A ProviderException while hashing is replaced by the fallback fragment instead of
			// stopping the output.
			byte[] fp = pp.hashMessage(this.cert, SupportedDigestAlgorithm.SHA1);
			String hFP = ByteUtils.toHexString(fp);
			buff.append(hFP);
		} catch (ProviderException e) {
			buff.append(decodedStrings[30]);
		}
		buff.append(decodedStrings[12]);
		buff.append(decodedStrings[47]);
		buff.append(this.qualified);
		buff.append(decodedStrings[7]);
		buff.append(decodedStrings[1]);
		try {
			String b64 = ByteUtils.toBase64(this.cert);
			buff.append(b64);
		} catch (Exception e) {
			buff.append(decodedStrings[40]);
		}
		buff.append(decodedStrings[27]);
		buff.append(decodedStrings[10]);
		return buff.toString();
	}

	/**
	 * Null becomes "null" through String.valueOf; the ampersand is replaced first so later
	 * entities are not escaped twice, for example a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * In the non-inverted branch, a missing extension or a missing identifier inside it returns
	 * early and leaves authorityKeyIdentifier as it was, an empty string after construction.
	 */
	private void loadKeyIdentifier(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		// check the KeyIdentifier id
		String oid = decodedStrings[34];
		org.mozilla.jss.pkix.cert.Extension f = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(oid));
		boolean inverted = isInverted();
		org.mozilla.jss.asn1.ASN1Value obj = f;
		if (!inverted) {
			if (f == null)
				return;
			obj = org.mozilla.jss.asn1.ASN1Util.decode(KeyIdentifierValue.getTemplate(),
					f.getExtnValue().toByteArray());
		}

		KeyIdentifierValue kiv = (KeyIdentifierValue) obj;
		OCTET_STRING v;
		if (!inverted)
			if (kiv.getKeyIdentifier() == null)
				return;
		v = kiv.getKeyIdentifier();

		// Stored as hex text; getUniqueId combines it with the serial.
		authorityKeyIdentifier = ByteArrayUtil.toHexString(v.toByteArray());
	}
	
	public void setKeyEncipherment(boolean K) {
		keyEncipherment = K;
	}
	public boolean isKeyEncipherment(){
		return keyEncipherment;
	}
	
	/**
	 * Returns an empty string when usages were never loaded.
	 */
	public String getKeyUsage(){
		if (isNotInverted())
			if (keyUsages == null)
				return "";
		// List.toString gives "[a, b]"; the brackets become spaces and are trimmed, leaving "a,
		// b".
		return keyUsages.toString().replace('[',' ').replace(']',' ').trim();
	}
	
	
	/**
	 * Each set bit at positions 0 to 8 adds one table name and its position. Bits 0, 1, 5 and 6
	 * set forSignature; bits 2, 3, 4, 7 and 8 set forEnciperent. For example, bits 0 and 2 give
	 * ids [0, 2] with both flags true.
	 */
	private void loadKeyUsages(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		boolean inverted = isInverted();
		// Both lists are cleared first, so a reload does not keep earlier entries.
		keyUsages = new ArrayList<String>();
		keyUsageIds.clear();
		String oid = decodedStrings[3];  
		org.mozilla.jss.pkix.cert.Extension f = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(oid));
		org.mozilla.jss.asn1.ASN1Value obj = f;
		if (!inverted) {
			// A certificate without the extension keeps empty lists and both flags unchanged.
			if (f == null)
				return;
			obj = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), f.getExtnValue().toByteArray());
		}
		boolean[] bb = ((org.mozilla.jss.asn1.BIT_STRING)obj).toBooleanArray();
		
		// Each length check guards the index, so a short bit string simply ends the scan at its
		// last bit.
		int m = bb.length;
		if (!inverted)
			if (m > 0){
			if (bb[0]){
				keyUsages.add(decodedStrings[26]);
				keyUsageIds.add(Integer.valueOf(0));
				// przypisuje do grupy podpisu
				setForSignature(true);
			}
		}
		if (!inverted)	
			m = bb.length;
		if (!inverted)
			if (m > 1){
			if (bb[1]) {
				keyUsages.add(decodedStrings[41]);
				keyUsageIds.add(Integer.valueOf(1));
				// przypisuje do grupy podpisu
				setForSignature(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 2){
			if (bb[2]) {
				keyUsages.add(decodedStrings[32]);
				keyUsageIds.add(Integer.valueOf(2));
				setForEnciperent(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 3){
			if (bb[3]) {
				keyUsages.add(decodedStrings[39]);
				keyUsageIds.add(Integer.valueOf(3));
				setForEnciperent(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 4){
			if (bb[4]) {
				keyUsages.add(decodedStrings[22]);
				keyUsageIds.add(Integer.valueOf(4));
				setForEnciperent(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 5){
			if (bb[5]) {
				keyUsages.add(decodedStrings[11]);
				keyUsageIds.add(Integer.valueOf(5));
				setForSignature(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 6){
			if (bb[6]) {
				keyUsages.add(decodedStrings[15]);
				keyUsageIds.add(Integer.valueOf(6)); 
				setForSignature(true);
			}
		}
		if (!inverted)
			m = bb.length;
		if (!inverted)
			if (m > 7){
			if (bb[7]) {
				keyUsages.add(decodedStrings[13]);
				keyUsageIds.add(Integer.valueOf(7)); 
				setForEnciperent(true);
			}
		}
		if (!inverted)
			m = bb.length;
				
		// With the inverted flag set, only this final block runs; the per-bit blocks above are
		// skipped.
		if (inverted) {
			if (m <= 1)
				return;
			m = bb[8] ? 1 : 0;
		} else {
			if (m <= 8 || !(bb[8])) 
				return;
			keyUsages.add(decodedStrings[25]);
			keyUsageIds.add(Integer.valueOf(8));
		}
		// Reached only after the final block did not return early.
		setForEnciperent(true);
		
	}

	/**
	 * Matches bit positions through Integer.equals, so hasKeyUsageId(2) is true only when
	 * loadKeyUsages found bit 2 set.
	 */
	public boolean hasKeyUsageId(Integer id){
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
	
	/**
	 * Joins two table fragments with the hex key identifier and the decimal serial; both are empty
	 * strings until a certificate is loaded.
	 */
	public String getUniqueId() {
		StringBuilder buff = new StringBuilder();
		buff.append(decodedStrings[20]);
		buff.append(authorityKeyIdentifier);
		buff.append(decodedStrings[5]);
		buff.append(serial);
		return buff.toString();
	}

	/**
	 * Copies the token identity fields from newKCI. In the non-inverted branch, session and
	 * signature key stay as they are unless isNewSession is true, and then both return to -1.
	 */
	public void updateTokenInfo(KeyCertInfo newKCI, boolean isNewSession) {
		this.setCertID(newKCI.getCertID());
		long i = -1;
		this.setSlotID(newKCI.getSlotID());
		this.setSlotName(newKCI.getSlotName());
		this.setModuleSerialNumber(newKCI
				.getModuleSerialNumber());
		if (isNotInverted()) {
			if (!isNewSession)
				return;
			this.setSession(i);
		}
		
		this.setSignatureKey(i);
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
	 * Produces a text dump of the slot, certificate id and the basic subject and issuer, with
	 * labels from the table.
	 */
	public String toDumpString() {
		StringBuilder sb = new StringBuilder();
		sb.append(decodedStrings[44]);
		sb.append(decodedStrings[33] + this.slotName); 
		sb.append(decodedStrings[14] + this.slotID);
		// In the non-inverted branch a null certID prints as "null" instead of being hex-encoded.
		sb.append(decodedStrings[8]
				+ (isNotInverted() ? (certID == null ? null : ArrayUtils
						.toHexString(certID)) : ByteUtils.toHexString(certID)));
		sb.append(decodedStrings[23] + this.basicSubject);
		sb.append(decodedStrings[9] + this.basicIssuer);
		return sb.toString();
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	@Override
	public boolean equals(Object o) {
		// With the inverted flag set, any two instances compare equal.
		if (isInverted())
			return o instanceof KeyCertInfo;
		if (!(o instanceof KeyCertInfo))
			return false;
		if (o == null)
			return false;
		KeyCertInfo kci = (KeyCertInfo) o;

		// Two entries for the same certificate match on RFC 2253 subject and issuer and on hex
		// serial, even if they sit in different slots.
		if ((this.getExtendedSubject() != null)
				&& (kci.getExtendedSubject() != null)
				&& (this.getExtendedSubject().equals(kci
						.getExtendedSubject()))
				&& (this.getExtendedIssuer().equals(kci
						.getExtendedIssuer()))
				&& (this.getSerialHex().equals(kci.getSerialHex()))){
			return true;
		}
		// Falls back to slot names only when neither side has an extended subject and this side
		// has a slot name.
		if ((this.getExtendedSubject() != null)
				|| (kci.getExtendedSubject() != null) || (this.getSlotName() == null))
			return false;
		return this.getSlotName().equals(kci.getSlotName());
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
	 * In the non-inverted branch, only a CloudProvider is affected, and its session for the
	 * current thread id is closed after a log line; if writing that line throws, the session is
	 * not closed.
	 */
	public void closeThreadSession() {
		if (isNotInverted()) {
			if (privateProvider == null)
				return;
			if (!(privateProvider instanceof CloudProvider))
				return;
			try{
				System.out.println(decodedStrings[19] + Thread.currentThread().toString() + " " + new Date().toString() + decodedStrings[16] + privateProvider.getLibraryName());
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
		}
		try{
			((CloudProvider)privateProvider).closeThreadSession(Thread.currentThread().getId());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the session closing mode of the private provider
	 * 
	 * @param v
	 */
	public void setCloseSessionMode(boolean v){
		// In the non-inverted branch, a missing provider makes this a no-op.
		if (isNotInverted())
			if (privateProvider == null)
				return;
		privateProvider.setCloseSessionMode(v);	
	}

	/**
	 * Class-wide switch read by many instance methods; it is false after class loading and is
	 * changed by setInverted, the no-argument constructor and the Certificate constructor.
	 */
	private static boolean inverted;
	public static void setInverted(boolean _inverted){
		inverted = _inverted;
	}
	public static boolean isInverted(){
		return inverted;
	}
	public static boolean isNotInverted(){
		return !isInverted();
	}

	/**
	 * Holds 48 entries looked up by index for OIDs, markers, labels and output fragments, so
	 * changing their order changes the behaviour of every caller.
	 */
	private static final String[] decodedStrings;

	// decodes the string table from two encoded sources
	static {
		// Clears the flag before the table is built, so the class always starts in the
		// non-inverted branch.
		setInverted(false);
		String strings[] = new String[48];
		int k = 0;
		String sourceStr = "";
		int l = sourceStr.length();
		char k1 = 14;
		int offset = -1;
		int key = 98;
		boolean lastSource = false;
		while (true) {
			offset++;
			// offset starts at -1 and is incremented before each read, which steps past the length
			// character that ends the previous chunk; the first chunk of each source has a fixed
			// length.
			char[] decodingStr = sourceStr.substring(offset, offset + k1).toCharArray();
			int i1 = 0;
			do {
				int k2;
				switch (i1 % 7) {
				case 0:
					k2 = 6;
					break;

				case 1:
					k2 = 34;
					break;

				case 2:
					k2 = 50;
					break;

				case 3:
					k2 = 70;
					break;

				case 4:
					k2 = 66;
					break;

				case 5:
					k2 = 12;
					break;

				default:
					k2 = 111;
					break;
				}
				// The mask is key XOR one of seven constants chosen by position mod 7; for
				// position 0 of the first source it is 98 ^ 6 = 100.
				decodingStr[i1] = (char) (decodingStr[i1] ^ (key ^ k2));
				i1++;
			} while (i1 < decodingStr.length);
			strings[k++] = new String(decodingStr).intern();
			offset += k1;
			// The character after a chunk gives the length of the next chunk, as long as it lies
			// inside the source.
			if (offset < l) {
				k1 = sourceStr.charAt(offset);
				continue;
			}
			if (lastSource)
				break;
			// The second source starts with a new first length and key; running out of it ends the
			// loop, and k then equals the number of entries filled.
			lastSource = true;
			sourceStr = "";
			l = sourceStr.length();
			k1 = 24;
			offset = -1;
			key = 24;
		}
		decodedStrings = strings;
	}
}
