/*
 * Holds one certificate together with where its private key lives (token slot, session and key
 * handle, or CAPI container) and the fields read from the certificate. Certificate data enters
 * through setCert or the two certificate constructors, and each path DER-decodes it and runs
 * loadFields. loadFields copies names, serial, validity and signature algorithm, then calls
 * setCertDecoded, which reads key size, key algorithm, key usage and the authority key identifier.
 * Qualification is filled in by a QualifyingCertificateChecker, either in the PEM constructor or
 * in unLock after a locked provider accepts a PIN, and getCertificateType folds these flags into
 * one category. Most literal texts, such as extension object identifiers and the pieces
 * toXMLString writes around values, come from the static strings table that the static initializer
 * builds when the class loads.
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

import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.asn1.BinaryUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.PrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.crypto.provider.interfaces.Unlockable;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;

/**
 * Mutable holder. Most setters only store a value; setCert and setCertDecoded are the ones that
 * derive other fields. Calling setBasicSubject or setSerial directly therefore leaves those fields
 * out of step with certDecoded.
 */
public class KeyCertInfo {

    /**
     * Always DER form, because setCert passes input through decodePem first. It stays null until
     * setCert or a certificate constructor runs, and toXMLString hashes and Base64-writes it.
     */
    private byte[] certBytes = null; // encoded certificate bytes
    private byte[] certId = null;
    private long slotId = 0;
    private String slotName = null;
    /**
     * -1 means no session handle. updateTokenInfo can reset this field and signatureKey back to
     * this same start value.
     */
    private long session = -1;
    private long signatureKey = -1;
    private String moduleSerialNumber;
    private String label;
    private String commonName;
    private String organizationName;
    private int keySize;
    private String keyAlgorithm;
    private String authorityKeyIdentifier;
    private PrivateProvider privateProvider;
    private Unlockable lockedPrivateProvider;
    private QualifyingCertificateChecker qualifyingCertificateChecker;
    private org.mozilla.jss.pkix.cert.Certificate certDecoded; // decoded certificate
    private String basicIssuer;
    private String basicSubject; // string representation of the subject name
    /**
     * Holds a base-10 string, which getSerialHex, getUniqueId and toXMLString all depend on.
     */
    private String serial; // serial number as string representation of BigInt
    private Date validityNotBefore;
    private Date validityNotAfter;
    private String extendedIssuer;
    private String extendedSubject;
    /**
     * Tri-state flag. isQualified and isNonQualified both return false for null, so null counts as
     * neither qualified nor non-qualified.
     */
    private Boolean qualified;
    /**
     * Only read by getCertificateType and only written through its setter; no code here derives it
     * from the certificate.
     */
    private boolean qualifiedNonDetermined;
    private boolean polishPersonal;
    private boolean locked;
    private boolean keyEncipherment;
    private org.mozilla.jss.pkix.primitive.Name subjectName;
    private org.mozilla.jss.pkix.primitive.Name issuerName;
    /**
     * Null until loadKeyUsage runs; getKeyUsage returns an empty result in that state. Holds
     * display names in bit order.
     */
    private List<String> keyUsages;
    /**
     * Bit positions 0 to 8 of the key usage extension, in ascending order. The list is created
     * once and cleared on every load rather than replaced.
     */
    private List<Integer> keyUsageIds;
    private String signatureAlgorithm;
    /**
     * Starts as SIGNATURES and is overwritten by BinaryUtils.readCertUsage in loadFields.
     */
    private CertificateUsage certUsage;
    private boolean qualifiedSecureDevice;
    private String capiProviderName;
    private String capiContainerName;
    private int capiProviderType;
    private int capiKeySpec;
    private int capiImpType;
    private String certOrigin;

    /**
     * Checks run in priority order and the first match wins. A locked entry is LOCKED even when it
     * is qualified, and a qualified entry that is also Polish personal is QUALIFIED. An entry with
     * qualified still null, polishPersonal false and qualifiedNonDetermined true gives
     * QUALIFIED_NON_CONFIRMED.
     */
    public SupportedCertificateType getCertificateType() {
        if (isLocked())
            return SupportedCertificateType.LOCKED;
        else if (getCertDecoded() == null)
            return SupportedCertificateType.NON_DETERMINED;
        else if (isQualified())
            return SupportedCertificateType.QUALIFIED;
        else if (isPolishPersonal())
            return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        else if (isQualifiedNonDetermined())
            return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
        else
            return SupportedCertificateType.NONQUALIFIED;
    }

    public String getCertOrigin() {
        return certOrigin;
    }

    public void setCertOrigin(String certificateOrigin) {
        this.certOrigin = certificateOrigin;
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
        return this.capiProviderType;
    }

    public void setCapiProviderType(int capiProviderType) {
        this.capiProviderType = capiProviderType;
    }

    public int getCapiKeySpec() {
        return this.capiKeySpec;
    }

    public void setCapiKeySpec(int capiKeySpec) {
        this.capiKeySpec = capiKeySpec;
    }

    public org.mozilla.jss.pkix.primitive.Name getSubjectName() {
        return subjectName;
    }

    public org.mozilla.jss.pkix.primitive.Name getIssuerName() {
        return this.issuerName;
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

    /**
     * Parses serial as base 10 and prints it as lowercase hex with no leading zeros, so "255"
     * becomes "ff". This only works once loadFields or setSerial has stored a number string.
     */
    public String getSerialHex() {
        BigInteger serialInt = new BigInteger(this.serial);
        return serialInt.toString(16);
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

    public PrivateProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(PrivateProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public void setLockedPrivateProvider(Unlockable lockedPp) {
        lockedPrivateProvider = lockedPp;
    }

    public boolean hasLockedPrivateprovider() {
        if (lockedPrivateProvider != null)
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
        return certBytes;
    }

    /**
     * Accepts either PEM text or raw DER. decodePem strips any armour, the bytes are decoded
     * against the JSS certificate template, and loadFields refreshes every derived field.
     * InvalidBERException propagates when the bytes are not a certificate.
     */
    public void setCert(byte[] cert) throws InvalidBERException {
        this.certBytes = decodePem(cert);
        final org.mozilla.jss.pkix.cert.Certificate certDec = (org.mozilla.jss.pkix.cert.Certificate) BinaryUtils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
                certBytes);
        loadFields(certDec);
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
     * certDecoded is stored before the try block, so it is set even when key parsing fails. Any
     * exception inside the block is printed and swallowed. Fields not yet reached (key size, key
     * algorithm, key usage, authority key id) then keep their previous values.
     */
    public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certDecoded) {
        this.certDecoded = certDecoded;
        PublicProvider pp;

        try {
            pp = new PublicProvider();
            final PublicKey pubKey = pp.decodePublicKey(certDecoded.getInfo().getSubjectPublicKeyInfo());
            final String algorithm = pubKey.getAlgorithm();
            String algorithmFixed = algorithm;
            // the key size is only read for keys whose algorithm matches this identifier
            if (algorithm.equals(strings[39])) {
                algorithmFixed = strings[20];
                final KeyFactory factory = KeyFactory.getInstance(algorithmFixed);
                final RSAPublicKeySpec spec = factory.getKeySpec(pubKey, RSAPublicKeySpec.class);
                final BigInteger modulus = spec.getModulus();
                // Key size is the bit length of the RSA modulus. For example, a modulus of at
                // least 2^2047 and below 2^2048 gives 2048.
                this.keySize = modulus.bitLength();
            }
            this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            loadKeyUsage(certDecoded);
            loadAuthorityKeyId(certDecoded);
        } catch (final Exception e) {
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
     * Null, meaning not yet checked, is reported as false. Only an explicit TRUE gives true.
     */
    public boolean isQualified() {
        final Boolean qualified = getQualified();
        if (qualified == null) {
            return false;
        }
        return getQualified(); // getQualified() jest Boolean a funkcja zwraca
                               // primitive boolean i autounbox
    }

    /**
     * True only for an explicit FALSE, so an unchecked entry is not reported as non-qualified
     * either.
     */
    public boolean isNonQualified() {
        final Boolean qualified = getQualified();
        if (qualified == null) {
            return false;
        }
        return !getQualified(); // getQualified() jest Boolean a funkcja zwraca
                                // primitive boolean i autounbox
    }

    public boolean isPolishPersonal() {
        return polishPersonal;
    }

    public void setPolishPersonal(boolean polishPersonal) {
        this.polishPersonal = polishPersonal;
    }

    public boolean isQualifiedNonDetermined() {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

    /**
     * Sets the same defaults as the certificate constructor, which repeats them line for line. A
     * new field needs its default added in both places.
     */
    public KeyCertInfo() {
        this.moduleSerialNumber = "";
        this.label = null;
        this.commonName = "";
        this.organizationName = "";
        this.keySize = 0;
        this.keyAlgorithm = "";
        this.authorityKeyIdentifier = "";
        this.lockedPrivateProvider = null;
        this.qualifyingCertificateChecker = null;
        this.basicIssuer = "";
        this.basicSubject = "";
        this.serial = "";
        this.validityNotBefore = null;
        this.validityNotAfter = null;
        this.extendedIssuer = null;
        this.extendedSubject = null;
        this.qualified = null; // null oznacza "jeszcze nie sprawdzono" czyli
                               // dla get jest false, isPolishPersonal tez
                               // daje
                               // false
        this.qualifiedNonDetermined = false;
        this.polishPersonal = false;
        this.locked = false;
        this.keyEncipherment = false;
        this.subjectName = null;
        this.issuerName = null;
        this.keyUsages = null;
        this.keyUsageIds = new ArrayList<>();
        this.signatureAlgorithm = null;
        this.certUsage = CertificateUsage.SIGNATURES;
        this.qualifiedSecureDevice = false;
        this.forSignature = false;
        this.forEnciperent = false;
    }

    /**
     * Input without the strings[32] marker is treated as DER and returned unchanged. Otherwise the
     * bytes are read as text in the platform charset. The first match of strings[17] and
     * strings[46] is removed, then every match of strings[24]. The rest is trimmed and
     * Base64-decoded. replaceFirst and replaceAll treat these entries as regular expressions.
     */
    private static byte[] decodePem(byte[] cert) {
        String cl1 = new String(cert);

        if (cl1.indexOf(strings[32]) < 0)
            return cert;

        cl1 = cl1.replaceFirst(strings[17], "");
        cl1 = cl1.replaceFirst(strings[46], "");
        cl1 = cl1.replaceAll(strings[24], "");
        cl1 = cl1.trim();
        cert = Base64Helper.decode(cl1);
        return cert;
    }

    /**
     * Finds the extension by the strings[45] identifier, decodes its value as a BIT STRING and
     * returns bit 2, which is keyEncipherment in the X.509 key usage layout. A missing extension,
     * or a bit string of three bits or fewer, gives false. For example, bits {true,false,true}
     * give true.
     */
    public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate certDec) throws InvalidBERException {
        final org.mozilla.jss.pkix.cert.Extension ext = certDec.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[45]));
        if (ext == null)
            return false;

        final org.mozilla.jss.asn1.ASN1Value k = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), ext.getExtnValue().toByteArray());

        final boolean[] keyUsageBits = ((org.mozilla.jss.asn1.BIT_STRING) k).toBooleanArray();

        if (keyUsageBits.length <= 2)
            return false;
        return keyUsageBits[2];
    }

    /**
     * Delegates decoding to the certificate constructor, then asks the checker. The checker is not
     * stored in qualifyingCertificateChecker, so unLock will not rerun it unless
     * SetIQualifyingCertificate is called.
     */
    public KeyCertInfo(byte[] pemCert, QualifyingCertificateChecker qualifyingCertificateChecker)
            throws Exception {
        this((org.mozilla.jss.pkix.cert.Certificate) BinaryUtils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
                decodePem(pemCert)));

        try {
            // The checker must be non-null. An exception here is swallowed and leaves qualified
            // null, but the Polish personal check after it is not guarded, and its exceptions
            // reach the caller.
            final boolean isQualified = qualifyingCertificateChecker.isQualifyingCertificicate(this);
            this.setQualified(new Boolean(isQualified));
        } catch (final Exception e) {
            // qualification stays undetermined
        }

        this.setPolishPersonal(qualifyingCertificateChecker.isPolishPersonalCertificicate(this));
    }

    /**
     * Re-encodes the given certificate so that certBytes always matches certDecoded; toXMLString
     * hashes and Base64-writes those bytes.
     */
    public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate certDec) throws InvalidBERException {
        this.moduleSerialNumber = "";
        this.label = null;
        this.commonName = "";
        this.organizationName = "";
        this.keySize = 0;
        this.keyAlgorithm = "";
        this.authorityKeyIdentifier = "";
        this.lockedPrivateProvider = null;
        this.qualifyingCertificateChecker = null;
        this.basicIssuer = "";
        this.basicSubject = "";
        this.serial = "";
        this.validityNotBefore = null;
        this.validityNotAfter = null;
        this.extendedIssuer = null;
        this.extendedSubject = null;
        this.qualified = null; // null oznacza "jeszcze nie sprawdzono" czyli
                               // dla get jest false, isPolishPersonal tez
                               // daje
                               // false
        this.qualifiedNonDetermined = false;
        this.polishPersonal = false;
        this.locked = false;
        this.keyEncipherment = false;
        this.subjectName = null;
        this.issuerName = null;
        this.keyUsages = null;
        this.keyUsageIds = new ArrayList<>();
        this.signatureAlgorithm = null;
        this.certUsage = CertificateUsage.SIGNATURES;
        this.qualifiedSecureDevice = false;
        this.forSignature = false;
        this.forEnciperent = false;

        this.certBytes = BinaryUtils.encode(certDec);
        this.loadFields(certDec);
    }

    /**
     * Fills fields in a fixed order, and setCertDecoded comes last. Key size, key usage and
     * authority key id are therefore read after names, serial, validity and key encipherment.
     * Failures in the key encipherment check propagate as InvalidBERException.
     */
    private void loadFields(org.mozilla.jss.pkix.cert.Certificate certDec) throws InvalidBERException {
        this.basicIssuer = certDec.getInfo().getIssuer().d();
        this.basicSubject = certDec.getInfo().getSubject().d();
        this.subjectName = certDec.getInfo().getSubject();
        this.issuerName = certDec.getInfo().getIssuer();

        try {
            // Extended names are optional, and a failure leaves them null. The subject is tried
            // only after the issuer succeeded, so a non-null extendedSubject implies a non-null
            // extendedIssuer. equals relies on that.
            this.extendedIssuer = certDec.getInfo().getIssuer().g();
            try {
                this.extendedSubject = certDec.getInfo().getSubject().g();
            } catch (final Exception e) {
            }
        } catch (final Exception e) {
        }
        this.serial = certDec.getInfo().getSerialNumber().toString();
        this.validityNotAfter = certDec.getInfo().getNotAfter();
        this.validityNotBefore = certDec.getInfo().getNotBefore();
        final boolean keyEnc = checkCertKeyEncipherment(certDec);
        this.setKeyEncipherment(keyEnc);
        this.commonName = certDec.getInfo().getSubject().h();
        this.organizationName = certDec.getInfo().getSubject().m();

        // fromAlgorithm returns null for algorithms outside the supported set, and
        // signatureAlgorithm is then null.
        SupportedSignatureAlgorithm ssa = SupportedSignatureAlgorithm.fromAlgorithm(certDec.b());
        this.signatureAlgorithm = ssa == null ? null : ssa.toString();

        this.certUsage = BinaryUtils.readCertUsage(certDec);
        this.qualifiedSecureDevice = BinaryUtils.readQualifiedSecureDevice(certDec);
        this.setCertDecoded(certDec);
    }

    public String getExtendedIssuer() {
        return this.extendedIssuer;
    }

    public void setExtendedIssuer(String extendedIssuer) {
        this.extendedIssuer = extendedIssuer;
    }

    public String getExtendedSubject() {
        return this.extendedSubject;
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
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Without a locked provider the entry counts as unlocked and the result is true. Otherwise the
     * provider checks the PIN. On success, qualification is rechecked only if a checker was set
     * through SetIQualifyingCertificate, and a checker exception resets qualified to null. On a
     * wrong PIN the entry stays locked and the result is false.
     */
    public boolean unLock(char[] pinCode) {
        if (this.lockedPrivateProvider != null) {
            final boolean r = lockedPrivateProvider.unlock(pinCode, this);
            if (r) {
                if (qualifyingCertificateChecker != null) {
                    try {
                        final boolean isQualified = qualifyingCertificateChecker.isQualifyingCertificicate(this);
                        this.setQualified(new Boolean(isQualified));
                    } catch (final Exception e) {
                        e.printStackTrace();
                        setQualified(null);
                    }

                    this.setPolishPersonal(
                            qualifyingCertificateChecker.isPolishPersonalCertificicate(this));
                }

                this.locked = false;
                return true;
            }
            this.locked = true;
            return false;
        }
        this.locked = false;
        return true;
    }

    /**
     * The only way to set the checker that unLock uses.
     */
    public void SetIQualifyingCertificate(QualifyingCertificateChecker qcc) {
        this.qualifyingCertificateChecker = qcc;
    }

    /**
     * Builds an XML fragment with the escaped extended subject and issuer, the decimal serial, and
     * both dates in Date.toString form. It then adds a hex SHA-1 digest of certBytes, the
     * qualified flag and the Base64 certificate. Serial and dates are not escaped. A null
     * qualified is written as the text "null" by StringBuilder.append.
     */
    public String toXMLString() {
        final StringBuilder r = new StringBuilder();

        r.append(strings[33]);
        r.append(strings[34]);
        r.append(escapeXml(extendedSubject));
        r.append(strings[31]);
        r.append(strings[36]);
        r.append(escapeXml(extendedIssuer));
        r.append(strings[30]);

        r.append(strings[2]);
        r.append(serial);
        r.append(strings[11]);

        r.append(strings[7]);
        r.append(validityNotBefore);
        r.append(strings[5]);

        r.append(strings[38]);
        r.append(validityNotAfter);
        r.append(strings[15]);

        r.append(strings[27]);
        try {
            r.append(ByteUtils.toHexString(new PublicProvider().hashMessage(certBytes, SupportedDigestAlgorithm.SHA1)));
        } catch (final ProviderException e) {
            r.append(strings[9]);
        }
        r.append(strings[18]);
        r.append(strings[19]);
        r.append(qualified);
        r.append(strings[47]);

        r.append(strings[16]);
        try {
            r.append(ByteUtils.toBase64(certBytes));
        } catch (final Exception e) {
            r.append(strings[14]);
        }
        r.append(strings[8]);
        r.append(strings[6]);

        return r.toString();
    }

    /**
     * The ampersand is replaced first so that the entities added afterwards are not escaped again;
     * "<" becomes "&lt;", not "&amp;lt;". String.valueOf turns null into the text "null".
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Finds the extension by the strings[41] identifier and stores its keyIdentifier as hex. A
     * missing extension or missing key identifier leaves the previous value, which is the
     * constructor default on a fresh object.
     */
    private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate certDec) throws InvalidBERException {
        final org.mozilla.jss.pkix.cert.Extension ext = certDec.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[41]));
        if (ext == null)
            return;

        final AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) org.mozilla.jss.asn1.ASN1Util
                .decode(AuthorityKeyIdentifier.template(), ext.getExtnValue().toByteArray());
        final OCTET_STRING keyIdentifier = aki.keyIdentifier();
        if (keyIdentifier == null)
            return;

        this.authorityKeyIdentifier = ByteArrayUtil.toHexString(keyIdentifier.toByteArray());
    }

    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment() {
        return this.keyEncipherment;
    }

    /**
     * Turns List.toString output such as "[a, b]" into "a, b" by replacing the brackets with
     * spaces and trimming.
     */
    public String getKeyUsage() {
        if (this.keyUsages == null)
            return "";
        return this.keyUsages.toString().replace('[', ' ').replace(']', ' ').trim();
    }

    /**
     * Maps each set bit 0 to 8 to a display name and its id. Bits 0, 1, 5 and 6 mark the key for
     * signing; bits 2, 3, 4, 7 and 8 mark it for encipherment. For example, bits {true,false,true}
     * give ids [0,2] and set both flags. The flags are only ever set to true here, never cleared.
     */
    private void loadKeyUsage(org.mozilla.jss.pkix.cert.Certificate certDec) throws InvalidBERException {
        this.keyUsages = new ArrayList<>();
        this.keyUsageIds.clear();

        final org.mozilla.jss.pkix.cert.Extension ext = certDec.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[43]));
        if (ext == null)
            return;

        final org.mozilla.jss.asn1.ASN1Value k = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), ext.getExtnValue().toByteArray());

        final boolean[] keyUsageBits = ((org.mozilla.jss.asn1.BIT_STRING) k).toBooleanArray();

        if (keyUsageBits.length > 0)
            if (keyUsageBits[0]) {
                this.keyUsages.add(strings[21]);
                this.keyUsageIds.add(0);
                this.setForSignature(true);
            }

        if (keyUsageBits.length > 1)
            if (keyUsageBits[1]) {
                this.keyUsages.add(strings[4]);
                this.keyUsageIds.add(1);
                this.setForSignature(true);
            }

        if (keyUsageBits.length > 2)
            if (keyUsageBits[2]) {
                this.keyUsages.add(strings[44]);
                this.keyUsageIds.add(2);
                this.setForEnciperent(true);
            }

        if (keyUsageBits.length > 3)
            if (keyUsageBits[3]) {
                this.keyUsages.add(strings[23]);
                this.keyUsageIds.add(3);
                this.setForEnciperent(true);
            }

        if (keyUsageBits.length > 4)
            if (keyUsageBits[4]) {
                this.keyUsages.add(strings[12]);
                this.keyUsageIds.add(4);
                this.setForEnciperent(true);
            }

        if (keyUsageBits.length > 5)
            if (keyUsageBits[5]) {
                this.keyUsages.add(strings[42]);
                this.keyUsageIds.add(5);
                this.setForSignature(true);
            }

        if (keyUsageBits.length > 6)
            if (keyUsageBits[6]) {
                this.keyUsages.add(strings[3]);
                this.keyUsageIds.add(6);
                this.setForSignature(true);
            }

        if (keyUsageBits.length > 7)
            if (keyUsageBits[7]) {
                this.keyUsages.add(strings[1]);
                this.keyUsageIds.add(7);
                this.setForEnciperent(true);
            }

        // Bits above position 8 are ignored.
        if (keyUsageBits.length <= 8)
            return;
        if (keyUsageBits[8]) {
            this.keyUsages.add(strings[0]);
            this.keyUsageIds.add(8);
            this.setForEnciperent(true);
        }
    }

    /**
     * List.contains compares with equals, so a boxed 2 matches the stored 2 for the encipherment
     * bit.
     */
    public boolean hasKeyUsageId(Integer id) {
        return this.keyUsageIds.contains(id);
    }

    public int getKeySize() {
        return this.keySize;
    }

    public String getKeyAlgorithm() {
        return this.keyAlgorithm;
    }

    public String getAuthorityKeyIdentifier() {
        return this.authorityKeyIdentifier;
    }

    /**
     * Combines two fixed table entries with the authority key id hex and the decimal serial. When
     * the certificate has no authority key identifier, only the serial varies between
     * certificates.
     */
    public String getUniqueId() {
        return new StringBuilder().append(strings[26]).append(this.authorityKeyIdentifier).append(strings[29])
                .append(this.serial).toString();
    }

    /**
     * Copies only the token location (cert id, slot id, slot name, module serial) from a reloaded
     * entry and keeps all certificate data. When asked, it also drops the session and key handles
     * back to -1.
     */
    public void updateTokenInfo(KeyCertInfo reloaded, boolean clearSessionAndSignatureKey) {
        this.setCertID(reloaded.getCertID());
        this.setSlotID(reloaded.getSlotID());
        this.setSlotName(reloaded.getSlotName());
        this.setModuleSerialNumber(reloaded.getModuleSerialNumber());
        if (!clearSessionAndSignatureKey)
            return;
        this.setSession(-1);
        this.setSignatureKey(-1);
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
     * A null certId is printed as the text "null" rather than converted to hex.
     */
    public String toDumpString() {
        final StringBuilder result = new StringBuilder();
        result.append(strings[40]);
        result.append(strings[37] + slotName);
        result.append(strings[10] + slotId);
        result.append(strings[13] + (this.certId == null ? null : ByteUtils.toHexString(this.certId)));
        result.append(strings[25] + this.basicSubject);
        result.append(strings[35] + this.basicIssuer);

        return result.toString();
    }

    public CertificateUsage getCertUsage() {
        return this.certUsage;
    }

    public void setCertUsage(CertificateUsage certInfo) {
        this.certUsage = certInfo;
    }

    public boolean isQulifiedSecureDevice() {
        return qualifiedSecureDevice;
    }

    public void setQulifiedSecureDevice(boolean qulifiedSecureDevice) {
        this.qualifiedSecureDevice = qulifiedSecureDevice;
    }

    /**
     * Two entries match when both have extended subjects and the subject, issuer and hex serial
     * are equal. They also match when neither has an extended subject and the slot names are
     * equal. Comparing serials in hex form is equivalent to comparing the decimal strings, since
     * both come from the same number.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof KeyCertInfo) {
            final KeyCertInfo k = (KeyCertInfo) o;

            if ((this.getExtendedSubject() != null) && (k.getExtendedSubject() != null)
                    && this.getExtendedSubject().equals(k.getExtendedSubject())
                    && this.getExtendedIssuer().equals(k.getExtendedIssuer())
                    && this.getSerialHex().equals(k.getSerialHex()))
                return true;

            if ((this.getExtendedSubject() == null) && (k.getExtendedSubject() == null)
                    && (this.getSlotName() != null))
                if (this.getSlotName().equals(k.getSlotName()))
                    return true;

            return false;

        } else
            return false;
    }

    /**
     * Derived from key usage bits in loadKeyUsage; false from both constructors until then.
     */
    private boolean forSignature;
    private boolean forEnciperent;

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
     * Acts only when the private provider is a HardwareProvider. It logs the thread, time and
     * library name to standard output, then closes the session tied to the calling thread's id.
     * Errors are printed and not rethrown.
     */
    public void closeThreadSession() {
        try {
            if (((this.privateProvider != null)) && (this.privateProvider instanceof HardwareProvider)) {
                System.out.println(new StringBuilder().append(strings[22]).append(Thread.currentThread().toString())
                        .append(" ").append(new Date().toString())
                        .append(strings[28]).append(this.privateProvider.getLibraryName())
                        .toString());
                ((HardwareProvider) this.privateProvider).closeSessionForThread(Thread.currentThread().getId());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no private provider is set.
     */
    public void setCloseSessionMode(boolean isOn) {
        if (this.privateProvider == null)
            return;
        this.privateProvider.setCloseSessionMode(isOn);
    }


	private static String[] stringCache;
	private static final String[] strings;

	public static void setStringCache(String[] stringCache) {
		KeyCertInfo.stringCache = stringCache;
	}

	public static String[] getStringCache() {
		return stringCache;
	}

	// decodes the XOR-encoded string table
	static {
		// Sized for the 48 entries, indexes 0 to 47, that the rest of the class reads.
		String[] decoded = new String[48];
		int index = 0;
		String constant = "";
		int length = "".length();
		// The first segment of the first constant is 12 characters long; later lengths are read
		// from the constant itself.
		char segmentLength = '\f';
		int position = -1;
		setStringCache(new String[1]);
		int xorKey = 24;
		boolean lastConstant = false;
		while (true) {
			position++;
			// position is advanced past the length character before the segment is cut.
			char[] charArray = constant.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is combined with the per-constant
				// key.
				switch (j % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 91;
					break;
				}
				// For example, the first character of a segment in the first constant is XORed
				// with 24 ^ 40, which is 48.
				charArray[j] = (char) (charArray[j] ^ (xorKey ^ mask));
				j++;
			} while (j < charArray.length);
			decoded[index++] = new String(charArray).intern();
			// The character right after a segment holds the next segment's length. The loop
			// continues until position passes the constant's end.
			position += segmentLength;
			if (position < length) {
				segmentLength = constant.charAt(position);
				continue;
			}
			// After the second constant is done, the finished table is published and the loop
			// ends.
			if (lastConstant) {
				strings = decoded;
				break;
			}
			constant = "";
			length = "".length();
			// The second constant starts with a 22-character segment and uses key 104.
			segmentLength = '\u0016';
			position = -1;
			xorKey = 104;
			lastConstant = true;
		}
	}
}
