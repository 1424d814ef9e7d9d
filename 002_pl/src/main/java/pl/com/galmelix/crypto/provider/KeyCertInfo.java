/*
 * Holds everything known about one certificate and the private key behind it: the certificate
 * bytes and decoded form, names, serial, validity, key size and algorithm, key-usage bits,
 * authority key identifier, qualification status, and the token or CAPI location of the key. A
 * certificate arrives through a constructor or setCert, decodePem strips text armour when present,
 * and loadFromCert then setCertDecoded fill the derived fields, with setCertDecoded calling
 * loadKeyUsage and loadAuthorityKeyId. A static stateFlag, made nonzero by the static initializer,
 * is consulted by many methods to choose between two code paths. The patterns, extension OIDs, XML
 * fragments and messages come by index from the static JstringVector table built at class load.
 * Unlocking and qualification checks go through injected LockedProvider and
 * QualifyingCertificateChecker objects.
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
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ElementList;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.LockedProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlElement;

/**
 * KeyCertInfo
 * Przechowuje pełną informacje o certyfikacie i dostępnych tokenach oraz kluczach w hardwejorowych Slotach.
 */
public class KeyCertInfo {

    /**
     * Obiekt dostępu do funkcji kryptograficznych dla Hardware
     */
	private CryptoProvider privateProvider;

    /**
     * byte tablica certyfikatu
     */
    private byte[] certBytes = null;

    /**
     * Identyfikator certyfikatu
     */
    private byte[] certId;

    /**
     * identyfikator slotu
     */
	private long slotId;

	/**
	 * identyfikator sesji
	 */
	private long session;

	/**
	 * Identyfikator klucza podpisu
	 */
	private long signatureKey;

	/**
	 * Nazwa slotu
	 */
	private String slotName;

    /**
     * Numer seryjny modułu kryptograficznego
     */
    private String moduleSerialNumber;

    private String pendingLabel;

    /**
     * Część CN DN wczytana z certyfikatu
     */
    private String commonName;

    /**
     * Część O DN wczytana z certyfikatu
     */
    private String organizationName;

    /**
     * bitowa dlugość klucza
     */
    private int keySize;

    /**
     * Algorytm klucza
     */
    private String keyAlgorithm;

	/**
	 * When non-null, unLock delegates PIN checking to this object; hasLockedPrivateprovider
	 * reports whether one was set.
	 */
	private LockedProvider lockedPrivateProvider;

    /**
     * Consulted by unLock to re-evaluate qualification after a successful unlock; only
     * SetIQualifyingCertificate assigns it, so the checker given to the byte[] constructor is not
     * kept here.
     */
    private QualifyingCertificateChecker qualifyingCertificateChecker;

	/**
	 * Decoded certificate assigned by setCertDecoded at the end of loadFromCert;
	 * getCertificateType treats null as not yet determined.
	 */
	private Certificate certDecoded;
    /**
     * Wystawca
     */
    private String basicIssuer;

    /**
     * Podmiot
     */
    private String basicSubject;

    /**
     * Serial
     */
    private String serial;

    /**
     * Valid from
     */
    private Date validityNotBefore;

    /**
     * Valid until
     */
    private Date validityNotAfter;

    /**
     * Left null when reading the extended issuer form throws; equals and toXMLString use it.
     */
    private String extendedIssuer;

    /**
     * Left null when either the issuer or the subject read throws, since the subject read is
     * nested inside the issuer's try; equals treats a null here as a reason to compare slot names
     * instead.
     */
    private String extendedSubject;

    /*
     * Czy certyfikat jest kwalifikowany
     * null - nie jest określony
     */
    private Boolean qualified;

    /**
     *  Flaga nieustalonego statusu kwalifikacji
     */
    private boolean qualifiedNonDetermined;

    /**
     * Set by unLock to reflect the last attempt; with the flag nonzero getCertificateType reports
     * LOCKED before any other check.
     */
    private boolean locked;

    /**
     * Result of checkCertKeyEncipherment: true only when bit index 2 of the decoded extension is
     * set.
     */
    private boolean keyEncipherment;

    /**
     * Decoded Name objects kept alongside the basic and extended string forms.
     */
    private Name subjectName;

    private Name issuerName;

    /**
     * użycie klucza
     */
    private List<String> keyUsageList;
    /**
     * użycie klucza (numerycznie)
     */
    private List<Integer> keyUsageIds;
    /**
     * Algorytm podpisu podaneg w certyfikacie
     */
    private String signatureAlgorithm;
    /**
     * Do jakiego użycia dedykowany jest klucz prywatny
     */
    private CertificateUsage certUsage;

    /**
     * Czy klucz znajduje się na kwalifikowanym urządzeniu
     */
    private boolean qualifiedSecureDevice;

	/**
	 * CAPI location fields are plain holders: within this class only their accessors touch them,
	 * and neither constructor assigns them, so they start as null or 0.
	 */
	private String capiProviderName;

	private String capiContainerName;

	private int capiProviderType;

	private int capiKeySpec;

	private int capiImpType;

    /**
     * Only set and read through its accessors; starts null.
     */
    private String certOrigin;

    /**
     * Set true by loadKeyUsage for usage bits 0, 1, 5 and 6; within this class only the
     * constructors set it back to false, so loading a later certificate does not clear it.
     */
    private boolean forSignature;

    /**
     * Set true by loadKeyUsage for usage bits 2, 3, 4, 7 and 8; like forSignature, reloading a
     * certificate does not clear it.
     */
    private boolean forEnciperent;

    /**
     * Process-wide mode switch shared by all instances; the static initializer sets it to 5, and
     * many methods pick one of two paths by whether it is zero, directly or through
     * checkStateFlag.
     */
    private static int stateFlag;

    /**
     * Creates an empty holder with sentinel values: session and signatureKey -1 mean no handle,
     * text fields start empty, and keyUsageIds starts as an empty list so hasKeyUsageId works
     * before any certificate loads.
     */
    public KeyCertInfo() {

        // fl is 0 whenever stateFlag is nonzero and 124 otherwise; it only matters for the update
        // at the end.
        int fl = checkStateFlag();

        certId = null;
		slotId = 0;
        slotName = null;
		session = -1;
        signatureKey = -1;
        moduleSerialNumber = "";
        pendingLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        // authorityKeyIdentifier is declared further down but, being a field, can be assigned
        // here; it stays empty unless loadAuthorityKeyId finds an identifier.
        authorityKeyIdentifier = "";

        lockedPrivateProvider = null;
        qualifyingCertificateChecker = null;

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
        keyUsageList = null;
        keyUsageIds = new ArrayList<>();
        signatureAlgorithm = null;

        certUsage = CertificateUsage.SIGNATURES;
        qualifiedSecureDevice = false;

        forSignature = false;
        forEnciperent = false;

        // When XmlElement asks for a state update the flag becomes fl + 1, e.g. flag 5 gives fl 0
        // and a new flag of 1, so a nonzero flag stays nonzero.
        if (XmlElement.isStateUpdateRequired()) {
            fl++;
            setStateFlag(fl);
        }
    }

    /**
     * The session closed is the one keyed by the calling thread's id, so calling this from another
     * thread targets that thread's session instead.
     */
    public void closeThreadSession() {
        int fl = getStateFlag();
        // With the flag nonzero the call returns quietly unless a HardwareTokenProvider is
        // installed, and a diagnostic line naming the thread, time and library is printed before
        // closing.
        if (fl != 0) {
            if(privateProvider == null)
                return;

            if(!(privateProvider instanceof HardwareTokenProvider))
                return;

            try {
                System.out.println(JstringVector[43] + Thread.currentThread().toString() + " " + (new Date().toString()) +
                        JstringVector[35] + privateProvider.getLibraryName());
            } catch (Exception e2) {
                // A failure while building the log line, for example from getLibraryName, aborts
                // without closing the session.
                e2.printStackTrace();
                return;
            }
        }

        // Close errors are printed and swallowed, so callers get no signal of failure.
        try {
            ((HardwareTokenProvider) privateProvider).closeThreadSession(Thread.currentThread().getId());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Forwards the mode to the provider; with the flag nonzero (fl 0) a missing provider makes
     * this a silent no-op.
     */
    public void setCloseSessionMode(boolean closeSessionMode) {
        int fl = checkStateFlag();
        if(fl == 0 && privateProvider == null)
            return;
        privateProvider.setCloseSessionMode(closeSessionMode);
    }

    public static void setStateFlag(int stateFlag) {
        KeyCertInfo.stateFlag = stateFlag;
    }

    public static int getStateFlag() {
        return stateFlag;
    }

    // 0 przy ustawionej fladze stanu
    public static int checkStateFlag() {
        // Example: flag 5 gives 0 and flag 0 gives 124; callers test the result against 0, so a
        // condition on fl == 0 means the flag is set.
        return (getStateFlag()!= 0 ? 0 : 124);
    }

    /**
     * Accepts armoured text or DER: decodePem yields DER, which is decoded as a Certificate and
     * handed to the Certificate constructor that fills every derived field.
     */
    public KeyCertInfo(byte[] derCert, QualifyingCertificateChecker qualifyingCertificateChecker) throws Exception {
        this((Certificate) ASN1Utils.decode(Certificate.getTemplate()
                ,decodePem(derCert)));

	    // Qualification is asked once; any exception, including one from a null checker, is
	    // ignored and leaves qualified null, which isQualified and isNonQualified both report as
	    // false.
	    try {
            setQualified(new Boolean(qualifyingCertificateChecker.isQualifyingCertificicate(this)));
        }
        catch(Exception e) {}
    }

    /**
     * Returns DER bytes, first turning the input into text with the platform default charset. With
     * the flag nonzero, input lacking table entry 46 is returned unchanged; otherwise the first
     * match of entry 16, the first match of entry 30 and every match of entry 1 are removed, the
     * rest trimmed and Base64-decoded. replaceFirst and replaceAll treat these entries as regular
     * expressions.
     */
    private static byte[] decodePem(byte[] derCert)
    {
        int fl = checkStateFlag();
        String certStr = new String(derCert);
        String pattern = JstringVector[46];
        if (fl == 0) {
            if(certStr.indexOf(pattern)<0)
                return derCert;
            pattern = JstringVector[16];
        }

        certStr = certStr.replaceFirst(pattern, "");
        certStr = certStr.replaceFirst(JstringVector[30], "");

        certStr = certStr.replaceAll(JstringVector[1], "");
        certStr = certStr.trim();

        derCert = Base64Helper.decode(certStr);
        return derCert;
    }

    public static boolean checkCertKeyEncipherment(Certificate dc) throws InvalidBERException {

        // Looks up the extension whose OID is table entry 28, decodes its value as a BIT_STRING
        // and reports bit index 2. With the flag nonzero a missing extension or a bit array of
        // length 2 or less gives false; e.g. bits {true, false, true} give true and {true, false}
        // give false. Malformed extension contents surface as InvalidBERException.
        Extension datachoice = dc.getInfo().getExtension(new OBJECT_IDENTIFIER(JstringVector[28]));
        int fl = getStateFlag();
        ASN1Value jo = datachoice;
        if (fl != 0) {
            if(jo == null) return false;
            jo = ASN1Util.decode(BIT_STRING.getTemplate(),datachoice.getExtnValue().toByteArray());
        }

        boolean[] plByte = ((BIT_STRING)jo).toBooleanArray();

        if(fl == 0) return (plByte.length & 1) != 0;

        if(plByte.length <= 2) return false;


        if (plByte[2] == true )
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the holder from an already decoded certificate: the same defaults as the no-argument
     * constructor, then DER bytes, then loadFromCert.
     */
    public KeyCertInfo(Certificate dc) throws InvalidBERException {

        certId = null;
		slotId = 0;

		slotName = null;
		session = -1;
        int fl = getStateFlag();
        signatureKey = -1;
        moduleSerialNumber = "";
        pendingLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";
        lockedPrivateProvider = null;
        qualifyingCertificateChecker = null;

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
        keyUsageList = null;
        keyUsageIds = new ArrayList<>();
        signatureAlgorithm = null;

        certUsage = CertificateUsage.SIGNATURES;
        qualifiedSecureDevice = false;

        forSignature = false;
        forEnciperent = false;

		// Re-encoding gives the DER bytes that getCert returns and that toXMLString fingerprints
		// and Base64-encodes.
		certBytes = ASN1Utils.encode((ASN1Value) dc);
        loadFromCert(dc);

        if (fl == 0)
            XmlElement.setStateBit(XmlElement.getStateBit());
   	}

    /**
     * Fills the string and date fields from the certificate info, then the key-encipherment, usage
     * and secure-device values, and finally setCertDecoded. An InvalidBERException from the
     * key-encipherment check stops the load midway with the names, serial and dates already
     * overwritten.
     */
    private void loadFromCert(Certificate dc) throws InvalidBERException {
        int fl = getStateFlag();
        this.basicIssuer = dc.getInfo().getIssuer().d();
		this.basicSubject = dc.getInfo().getSubject().d();

        subjectName = dc.getInfo().getSubject();;
        issuerName = dc.getInfo().getIssuer();

        // The extended forms are best-effort: the subject read is nested in the issuer's try, so
        // an issuer failure leaves both null.
        try {
            this.extendedIssuer = dc.getInfo().getIssuer().g();
            try {
                this.extendedSubject = dc.getInfo().getSubject().g();
            }
            catch(Exception e) {}
        }
        catch(Exception e) {}

        // Stored as decimal text from toString; getSerialHex parses it back as decimal and
        // getUniqueId embeds it as is.
        this.serial = dc.getInfo().getSerialNumber().toString();
		this.validityNotAfter = dc.getInfo().getNotAfter();
		this.validityNotBefore = dc.getInfo().getNotBefore();

        setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(dc));

        this.commonName = dc.getInfo().getSubject().h();
		this.organizationName = dc.getInfo().getSubject().m();

        SupportedSignatureAlgorithm toA = SupportedSignatureAlgorithm.fromAlgorithm(dc.b());
		// With the flag nonzero, an algorithm unknown to SupportedSignatureAlgorithm leaves
		// signatureAlgorithm null instead of calling toString on null.
		this.signatureAlgorithm = (fl != 0 && toA == null) ? null : toA.toString();

        this.certUsage = ASN1Utils.getCertUsageValue(dc);

        this.qualifiedSecureDevice = ASN1Utils.isQualifiedSecureDevice(dc);

        // Stores the decoded form and derives key size, key algorithm, key usage and the authority
        // key identifier; failures inside it are printed, not thrown, so loadFromCert still
        // completes.
        this.setCertDecoded(dc);
    }

    /**
     * With the flag nonzero the checks run in priority order: locked, no decoded certificate,
     * qualified, personal certificate per ASN1Utils, then the non-determined flag. Example: an
     * unlocked loaded certificate with qualified null, not personal and qualifiedNonDetermined
     * true gives QUALIFIED_NON_CONFIRMED; with that flag false it gives NONQUALIFIED.
     */
    public SupportedCertificateType getCertificateType() {
        int fl = checkStateFlag();
        if (fl == 0 && isLocked())
            return SupportedCertificateType.LOCKED;
        if (fl == 0 && getCertDecoded() == null)
            return SupportedCertificateType.NON_DETERMINED;

        boolean q = isQualified();
        if (fl == 0) {
            if (q) return SupportedCertificateType.QUALIFIED;
            q = ASN1Utils.isPersonalCertificate(getCertDecoded());
            if (q) return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
            q = isQualifiedNonDetermined();
        }
        if (q) return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
        return SupportedCertificateType.NONQUALIFIED;
    }

    public Boolean getQualified() {
        return qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }

    /**
     * With the flag nonzero an unknown (null) status counts as not qualified, so the Boolean is
     * never unboxed while null.
     */
    public boolean isQualified() {
        int fq = getStateFlag();
        if(fq != 0 && getQualified() == null)
            return false;

        boolean q = getQualified();
        if(fq == 0)
            return q;

        if(q) return true;
        return false;
    }

    /**
     * With the flag nonzero, fq is 0: null returns false and the last branch negates the value, so
     * only an explicit Boolean.FALSE gives true and an unknown status is neither qualified nor
     * non-qualified.
     */
    public boolean isNonQualified() {
        int fq = checkStateFlag();
        if(fq == 0 && getQualified() == null)
            return false;

        boolean q = getQualified();
        if(fq != 0)
            return q;

        if(!q) return true;
        return false;
    }

    public boolean isQualifiedNonDetermined() {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

    public Date getValidityNotBefore() {
        return validityNotBefore;
    }

    public void setValidityNotBefore(Date notBefore) {
        this.validityNotBefore = notBefore;
    }

    public Date getValidityNotAfter() {
        return validityNotAfter;
    }

    public void setValidityNotAfter(Date notAfter) {
        this.validityNotAfter = notAfter;
    }

    /**
     * Copies where the key lives (certificate id, slot id and name, module serial) from another
     * entry while keeping this object's certificate data and qualification.
     */
    public void updateTokenInfo(KeyCertInfo ci, boolean resetSignatureKey) {
        int fl = checkStateFlag();
		this.setCertID(ci.getCertID());
		this.setSlotID(ci.getSlotID());
		this.setSlotName(ci.getSlotName());
        this.setModuleSerialNumber(ci.getModuleSerialNumber());

		// With the flag nonzero the handles survive unless resetSignatureKey is true, in which
		// case session and signature key return to the -1 value the constructors start with.
		if (fl == 0) {
            if (!resetSignatureKey) return;
			this.setSession(-1);
		}
        this.setSignatureKey(-1);
	}


    public CryptoProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(CryptoProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public void setLockedPrivateProvider(LockedProvider lockedPrivateProvider) {
        this.lockedPrivateProvider = lockedPrivateProvider;
    }

    public boolean hasLockedPrivateprovider() {
        return (lockedPrivateProvider != null);
    }

    /**
     * Returns the internal array itself; it holds DER even when setCert was given armoured text.
     */
    public byte[] getCert() {
        return certBytes;
    }

    /**
     * Replaces the certificate from armoured text or DER and reloads the derived fields;
     * qualification, lock state and token location are left as they were.
     */
    public void setCert(byte[] cert) throws InvalidBERException {
        this.certBytes = decodePem(cert);
        Certificate dc = (Certificate) ASN1Utils.decode(Certificate.getTemplate(),certBytes);
        loadFromCert(dc);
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

    public void setSlotID(long slotID) {
        this.slotId = slotID;
    }

	public long getSession() {
		return session;
	}

    public void setSession(long session) {
        this.session = session;
    }

	public long getSignatureKey() {
		return signatureKey;
	}

    public void setSignatureKey(long signatureKey) {
        this.signatureKey = signatureKey;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public Certificate getCertDecoded() {
        return certDecoded;
    }

    /**
     * With the flag nonzero, key size is read only when the key's algorithm name equals table
     * entry 3; the KeyFactory is then requested under entry 44 and the bit length of the
     * RSAPublicKeySpec modulus becomes keySize, e.g. a 2048-bit modulus gives 2048. Other keys
     * keep the previous keySize.
     */
    public void setCertDecoded(Certificate certDecoded) {
        int fl = getStateFlag();
        this.certDecoded = certDecoded;
        try {
			PublicKey extPublicKey = (new PublicProvider()).toPublicKey(this.certDecoded.getInfo().getSubjectPublicKeyInfo());

            String alg = extPublicKey.getAlgorithm();
            boolean readKeySize = true;
            if(fl != 0) {
                if(alg.equals(JstringVector[3]))
                    alg = JstringVector[44];
                else
                    readKeySize = false;
            }

            if (readKeySize) {
                KeyFactory factory = KeyFactory.getInstance(alg);
                RSAPublicKeySpec keySpec = factory.getKeySpec(extPublicKey, RSAPublicKeySpec.class);
                BigInteger modulus = keySpec.getModulus();

                this.keySize = modulus.bitLength();
            }
            this.keyAlgorithm = this.certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();

            // Key usage is loaded before the authority key identifier, so an exception in
            // loadKeyUsage also skips the identifier.
            loadKeyUsage(certDecoded);
            loadAuthorityKeyId(certDecoded);
        }
        catch (Exception e) {
            e.printStackTrace();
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
     * With the flag nonzero and a LockedProvider set, the PIN goes to lockedPrivateProvider.unlock
     * and a refusal marks the entry locked and returns false; without a provider, or with the flag
     * zero, the entry is simply marked unlocked.
     */
    public boolean unLock(char[] pin) {
        int fl = checkStateFlag();
        if(fl != 0 || lockedPrivateProvider == null) {
            locked = false;
            return true;
        }

        boolean unLock = lockedPrivateProvider.unlock(pin, this);
        if(unLock == false) {
            locked = true;
            return false;
        }

        // After a successful unlock qualification is re-evaluated with the checker from
        // SetIQualifyingCertificate; an exception, including one from a missing checker, is
        // printed and resets qualified to null but the unlock still reports success.
        try {
            setQualified(new Boolean(qualifyingCertificateChecker.isQualifyingCertificicate(this)));
        }
        catch(Exception e){
            e.printStackTrace();
			setQualified(null);
        }
        locked = false;
        return true;
    }

    public void SetIQualifyingCertificate(QualifyingCertificateChecker qualifyingCertificateChecker) {
        this.qualifyingCertificateChecker = qualifyingCertificateChecker;
    }

    public String getBasicSubject() {
        return basicSubject;
    }

    public void setBasicSubject(String subject) {
        this.basicSubject = subject;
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
     * Parses serial as decimal and prints it in lowercase hex without leading zeros, e.g. "255"
     * gives "ff"; a serial that is not decimal text throws NumberFormatException.
     */
    public String getSerialHex() {
        BigInteger bi = new BigInteger(serial);
        return bi.toString(16);
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Assembles one XML record from table fragments around the escaped extended subject and
     * issuer, the decimal serial, both validity dates in Date.toString form, a hex SHA-1 of
     * certBytes, the qualified value and the Base64 certificate; null values appear as the text
     * null.
     */
    public String toXMLString() {
        StringBuilder str = new StringBuilder();

        str.append(JstringVector[27]);
        str.append(JstringVector[45]).append(escapeXml(extendedSubject)).append(JstringVector[41]);
        str.append(JstringVector[42]).append(escapeXml(extendedIssuer)).append(JstringVector[2]);
        str.append(JstringVector[24]).append(serial).append(JstringVector[13]);
        str.append(JstringVector[22]).append(validityNotBefore).append(JstringVector[4]);
        str.append(JstringVector[8]).append(validityNotAfter).append(JstringVector[29]);
        str.append(JstringVector[9]);
        // A ProviderException from hashing puts table entry 40 in place of the fingerprint, so the
        // record is still produced.
        try {
            str.append(ByteUtils.toHexString((new PublicProvider()).hashMessage(certBytes , SupportedDigestAlgorithm.SHA1)));
        } catch (ProviderException e) {
            str.append(JstringVector[40]);
        }
        str.append(JstringVector[14]);
        str.append(JstringVector[34]).append(qualified).append(JstringVector[31]);

        str.append(JstringVector[37]);
        // Likewise a failed Base64 encoding puts table entry 32 in place of the certificate body.
        try {
            str.append(ByteUtils.toBase64(certBytes));
        } catch (Exception e) {
            str.append(JstringVector[32]);
        }

        str.append(JstringVector[19]);
        str.append(JstringVector[11]);

        return str.toString();
    }

    /**
     * Escapes &, <, > and the double quote; & goes first so the entities added afterwards are not
     * escaped again, e.g. A<B & C becomes A&lt;B &amp; C. Single quotes pass through, and null
     * becomes the text null through String.valueOf.
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads the extension with OID table entry 25, decodes it as an ElementList and stores its key
     * identifier as hex. With the flag nonzero a missing extension or identifier keeps the
     * previous value, initially empty, which getUniqueId then embeds.
     */
    private void loadAuthorityKeyId(Certificate dc) throws InvalidBERException {
        int fl = checkStateFlag();
        Extension datachoice = dc.getInfo().getExtension(new OBJECT_IDENTIFIER(JstringVector[25]));

        ASN1Value INData = datachoice;
        if (fl == 0) {
            if (datachoice == null) return;
            INData = ASN1Util.decode(ElementList.getTemplate(),datachoice.getExtnValue().toByteArray());
        }

		OCTET_STRING a1OctetString = ((ElementList) INData).getKeyIdentifier();

		if (fl == 0 && a1OctetString == null) return;

        this.authorityKeyIdentifier = ByteArrayUtil.toHexString(a1OctetString.toByteArray());
    }


    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment() {
        return keyEncipherment;
    }

    /**
     * Turns the list's [a, b] form into a, b by blanking the brackets and trimming; an empty list
     * gives an empty string, and with the flag nonzero so does a null list.
     */
    public String getKeyUsage() {
        int fl = checkStateFlag();
        if(fl == 0 && keyUsageList == null)
            return "";

        String lst = this.keyUsageList.toString();

        lst = lst.replace('[', ' ').replace(']',' ');
        lst = lst.trim();

        return lst;
    }

    public Name getSubjectName() {
        return this.subjectName;
    }

    public Name getIssuerName() {
        return this.issuerName;
    }

    /**
     * Rebuilds keyUsageList and keyUsageIds from the extension with OID table entry 21; with the
     * flag nonzero (fl 0) a missing extension leaves both empty. Each set bit from index 0 to 8
     * adds its table name and index, bits 0, 1, 5 and 6 mark the key for signature and 2, 3, 4, 7
     * and 8 for encipherment, and bits past 8 are ignored. Example: bits {true, false, true} give
     * ids [0, 2] and both flags true.
     */
    private void loadKeyUsage(Certificate dc) throws InvalidBERException {

        this.keyUsageList = new ArrayList<String>();
        int fl = checkStateFlag();
        keyUsageIds.clear();
        Extension datachoice = dc.getInfo().getExtension(new OBJECT_IDENTIFIER(JstringVector[21]));

        ASN1Value jo = datachoice;
        if (fl == 0) {
            if(datachoice == null) return;

            jo = ASN1Util.decode(BIT_STRING.getTemplate(),datachoice.getExtnValue().toByteArray());
        }
        boolean[] keyUsage = ((BIT_STRING)jo).toBooleanArray();

        // ścieżka dla wyzerowanej flagi stanu
        if (fl != 0) {
            if (keyUsage.length <= 1) return;
            boolean lastBit = keyUsage[8];
            setForEnciperent(true);
            return;
        }

        // Each deeper test sits inside a length check, so a short bit string never indexes past
        // its end.
        if (keyUsage.length > 0) {
            if (keyUsage[0] == true)
			{
				keyUsageList.add(JstringVector[5]);

				keyUsageIds.add(Integer.valueOf(0));

				setForSignature(true);
			}
            if (keyUsage.length > 1) {
                if (keyUsage[1] == true) {
					keyUsageList.add(JstringVector[7]);

					keyUsageIds.add(Integer.valueOf(1));

					setForSignature(true);
				}
                if (keyUsage.length > 2) {
                    if (keyUsage[2] == true)
					{
						keyUsageList.add(JstringVector[33]);

						keyUsageIds.add(Integer.valueOf(2));

						setForEnciperent(true);
					}

                    if (keyUsage.length > 3) {
                        if (keyUsage[3] == true)
						{
							keyUsageList.add(JstringVector[10]);

							keyUsageIds.add(Integer.valueOf(3));

							setForEnciperent(true);
						}

                        if (keyUsage.length > 4) {
                            if (keyUsage[4] == true)
							{
								keyUsageList.add(JstringVector[17]);

								keyUsageIds.add(Integer.valueOf(4));

								setForEnciperent(true);
							}

                            if (keyUsage.length > 5) {
                                if (keyUsage[5] == true)
								{
									keyUsageList.add(JstringVector[15]);

									keyUsageIds.add(Integer.valueOf(5));

									setForSignature(true);
								}
                                if (keyUsage.length > 6) {
                                    if (keyUsage[6] == true)
									{
										keyUsageList.add(JstringVector[18]);

										keyUsageIds.add(Integer.valueOf(6));

										setForSignature(true);
									}

                                    if (keyUsage.length > 7) {
                                        if (keyUsage[7] == true) {
											keyUsageList.add(JstringVector[39]);
											keyUsageIds.add(Integer.valueOf(7));

											setForEnciperent(true);
										}

                                        if (keyUsage.length > 8) {
                                            if (keyUsage[8] == true) {
											keyUsageList.add(JstringVector[0]);
											keyUsageIds.add(Integer.valueOf(8));
											setForEnciperent(true);
										}
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by Integer.equals, so any boxed value such as 2 finds the entry for bit 2.
     */
    public boolean hasKeyUsageId(Integer usageId) {
        return keyUsageIds.contains(usageId);
    }

    public int getKeySize() {
        return keySize;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    private String authorityKeyIdentifier;

    public String getAuthorityKeyIdentifier() {
        return this.authorityKeyIdentifier;
    }

    /**
     * Joins the authority key identifier hex and the decimal serial between table fragments, so
     * entries with different identifiers or serials get different ids.
     */
    public String getUniqueId() {
        return JstringVector[23] + this.authorityKeyIdentifier
                + JstringVector[47] + this.serial;
    }

    public String getCommonName() {
        return this.commonName;
    }
    public String getOrganizationName() {
        return this.organizationName;
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    /**
     * Diagnostic text with slot name, slot id, certificate id in hex and the basic subject and
     * issuer; with the flag nonzero a null certId prints as null instead of being hex-encoded.
     */
    public String toDumpString() {

        int fl = checkStateFlag();
        StringBuilder top = new StringBuilder();
        top.append(JstringVector[12]);
        top.append(JstringVector[6] + slotName);
        top.append(JstringVector[36] + slotId);
        top.append(JstringVector[38] + ((fl == 0) ? (certId == null ? null : ByteUtils.toHexString(certId)) : ByteUtils.toHexString(certId)));
        top.append(JstringVector[26] + this.basicSubject);
        top.append(JstringVector[20] + this.basicIssuer);

        return top.toString();
    }

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage useType)
    {
        this.certUsage = useType;
    }

    public boolean isQulifiedSecureDevice() {
        return qualifiedSecureDevice;
    }

    public void setQulifiedSecureDevice(boolean qulifiedSecureDevice) {
        this.qualifiedSecureDevice = qulifiedSecureDevice;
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
     * With the flag nonzero, two entries match when both extended subjects are non-null and
     * subject, issuer and hex serial agree, or when both extended subjects are null and their slot
     * names are equal and non-null; everything else, including objects of other types, is unequal.
     */
    @Override
    public boolean equals(Object o) {

        int fl = getStateFlag();
        if (fl != 0) {
            if(o instanceof KeyCertInfo){
                if(o != null){
                    KeyCertInfo kc = (KeyCertInfo)o;
                    if((this.getExtendedSubject()!= null && kc.getExtendedSubject()!= null)
                            && this.getExtendedSubject().equals(kc.getExtendedSubject())
                            && this.getExtendedIssuer().equals(kc.getExtendedIssuer())
                            && this.getSerialHex().equals(kc.getSerialHex())) return true;
                    else if(this.getExtendedSubject() == null && kc.getExtendedSubject() == null
                            && this.getSlotName() != null && kc.getSlotName() != null
                            && this.getSlotName().equals(kc.getSlotName())) return true;
                }
            }
        }
        return fl == 0 && o instanceof KeyCertInfo;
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
     * Table of 48 strings decoded once at class load; the methods above look up their patterns,
     * OIDs, XML fragments and messages here by index, so changing an index changes which text a
     * method uses.
     */
    static private final String[] JstringVector;

    static {
        // Setting the flag first means it is already nonzero before the first constructor runs.
        setStateFlag(5);
        String[] strings = new String[48];
        int count = 0;
        String ostry = "";
        int sz = ostry.length();

        int K = -1;
        char keyChar = 12;
        int key = 60;
        boolean secondPass = false;
        int[] mask = {45, 102, 47, 114, 85, 113, 18};

        // Each step takes a segment starting one character after K with length keyChar, XORs every
        // character with key combined with the seven-entry mask cycled by position, interns the
        // result, and reads the next segment length from the character right after the segment.
        while (true) {
            String KU2 = ostry.substring(++K, K + keyChar);
            char[] compChar = KU2.toCharArray();
            int p = 0;
            do {
                char Key2 = compChar[p];
                compChar[p] = (char)(Key2 ^ (key ^ mask[p % 7]));
                p++;
            } while (p < compChar.length);

            strings[count++] = new String(compChar).intern();

            if ((K += keyChar) < sz) {
                keyChar = ostry.charAt(K);
                continue;
            }
            // Once the first source string is used up, a second pass continues filling the same
            // array with another key and starting length; the loop ends after that pass.
            if (secondPass)
                break;

            // druga tablica z innym kluczem
            secondPass = true;
            ostry = "";
            sz = ostry.length();
            keyChar = 17;
            K = -1;
            key = 125;
        }

        JstringVector = strings;
    }

}
