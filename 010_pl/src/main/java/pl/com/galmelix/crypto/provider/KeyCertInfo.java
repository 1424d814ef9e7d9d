/*
 * Holds what is known about one certificate and the private key behind it: the certificate bytes,
 * the fields parsed from them, the token or CAPI location of the key, and the provider objects
 * that reach it. Bytes enter through setCert or the byte-array constructor. Both strip a text
 * wrapper in decodePemCert, decode the DER, and then run loadFromCert, which ends in
 * setCertDecoded for key size, key usage and the authority key identifier. Qualification is a
 * separate step through an IQualifyingCertificate checker. Its result feeds getCertificateType,
 * unLock, toXMLString and equals. All fixed text comes from a static string table that is built
 * once when the class loads, and a static decodeKey shared by every instance picks branches in the
 * PEM and key-size code.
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

import pl.com.galmelix.asn1.AsnSequence;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.TokenFactory;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.interfaces.TokenProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlElement;

@SuppressWarnings("unused")
public class KeyCertInfo {
    /**
     * The order of checks decides the result: a locked entry is reported as LOCKED even when it
     * has a parsed certificate, and a qualified certificate wins over the personal-certificate
     * test. QUALIFIED_NON_CONFIRMED is only reached when neither of those matched.
     */
    public SupportedCertificateType getCertificateType() {
        if (isLocked()) {
            return SupportedCertificateType.LOCKED;
        }
        if (getCertDecoded() == null)
            return SupportedCertificateType.NON_DETERMINED;
        if (isQualified())
            return SupportedCertificateType.QUALIFIED;
        if (ASN1Utils.isPersonalCertificate(getCertDecoded()))
            return SupportedCertificateType.NONQUALIFIED_OSOBISTY;

        if (isQualifiedNonDetermined())
            return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;

        return SupportedCertificateType.NONQUALIFIED;
    }

    /**
     * After setCert this holds the decoded DER bytes, not the text wrapper that was passed in.
     * toXMLString hashes and Base64-encodes exactly these bytes.
     */
    private byte[] certBytes;

    private byte[] certId;

    private long slotId;

    private String slotName;

    /**
     * Both constructors set this and signatureKey to -1, and updateTokenInfo resets them to -1
     * when asked to check the session.
     */
    private long session;

    private long signatureKey;

    private String moduleSerial;

    private String tokenLabel;

    private String certOrigin;

    public String getCertOrigin() {
        return certOrigin;
    }

    public void setCertOrigin(String certOrigin) {
        this.certOrigin = certOrigin;
    }

    private String commonName;

    private String organizationName;

    private int keySize;

    private String keyAlgorithm;

    private String authorityKeyIdentifier;

    private CryptoProvider privateProvider;

    /**
     * Only its presence matters to hasLockedPrivateprovider. unLock delegates the password check
     * to it.
     */
    private TokenProvider lockedPrivateProvider;

    /**
     * Neither constructor stores a checker here, so unLock needs SetIQualifyingCertificate to have
     * been called first. Without it the qualification call throws, and qualified is reset to null.
     */
    private IQualifyingCertificate qualifyingCertificateChecker;

    private String capiProviderName;

    private String capiContainerName;

    private int capiProviderType;

    private int capiKeySpec;

    private int capiImpType;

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
     * Set only through setCertDecoded, which also recomputes the key size, key algorithm, key
     * usage and authority key identifier from it.
     */
    private org.mozilla.jss.pkix.cert.Certificate decodedCert;

    public org.mozilla.jss.pkix.primitive.Name getSubjectName() {
        return subjectName;
    }

    public org.mozilla.jss.pkix.primitive.Name getIssuerName() {
        return issuerName;
    }

    private String basicIssuer;

    public String getBasicIssuer() {
        return basicIssuer;
    }

    public void setBasicIssuer(String basicIssuer) {
        this.basicIssuer = basicIssuer;
    }

    private String serial;

    public String getSerial() {
        return serial;
    }

    /**
     * Expects serial to hold a decimal number, as loadFromCert stores it. For example "255" gives
     * "ff". The default empty serial makes BigInteger throw NumberFormatException, and equals
     * reaches this method for entries whose subjects match.
     */
    public String getSerialHex() {
        BigInteger bigInt = new BigInteger(serial);
        return bigInt.toString(16);
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    private String basicSubject;

    public String getBasicSubject() {
        return basicSubject;
    }

    public void setBasicSubject(String basicIssuer) {
        this.basicSubject = basicIssuer;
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

    private Date validityNotBefore;

    private Date validityNotAfter;

    public CryptoProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(CryptoProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public void setLockedPrivateProvider(TokenProvider lockedPrivateProvider) {
        this.lockedPrivateProvider = lockedPrivateProvider;
    }

    /**
     * Tells an entry whose key needs unLock apart from one that can be used as is.
     */
    public boolean hasLockedPrivateprovider() {
        return (this.lockedPrivateProvider != null);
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

    public void setSignatureKey(long privateKey) {
        this.signatureKey = privateKey;
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    /**
     * Static, so the branch depends on the shared decodeKey rather than on the instance. The
     * replacements use replaceFirst and replaceAll, so each table entry is treated as a regular
     * expression, not as literal text.
     */
    private static byte[] decodePemCert(byte[] p) {
        String stringCert = new String(p);
        String startCertificateTag = stringTable[8];
        // With decodeKey null, input without the first marker is returned unchanged, which lets
        // raw DER pass straight through. Once the marker is seen, a different table entry is
        // removed as the start tag.
        if (decodeKey == null) {
            if (stringCert.indexOf(startCertificateTag) < 0) {
                return p;
            }
            startCertificateTag = stringTable[40];
        }
        // Only the first start and end markers are removed, while every match of the third pattern
        // is stripped before the remaining text is Base64-decoded.
        stringCert = stringCert.replaceFirst(startCertificateTag, "");
        stringCert = stringCert.replaceFirst(stringTable[26], "");
        stringCert = stringCert.replaceAll(stringTable[33], "");
        stringCert = stringCert.trim();
        p = Base64Helper.decode(stringCert);
        return p;
    }

    public byte[] getCert() {
        return certBytes;
    }

    /**
     * certBytes is replaced before decoding. If the bytes are not valid BER, the exception leaves
     * the new bytes stored next to fields parsed from the previous certificate.
     */
    public void setCert(byte[] p) throws InvalidBERException {
        this.certBytes = decodePemCert(p);
        org.mozilla.jss.pkix.cert.Certificate c = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certBytes);
        loadFromCert(c);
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
        return decodedCert;
    }

    /**
     * Any exception inside the try is printed and swallowed. A failure while reading the public
     * key therefore skips the key algorithm, key usage and authority key identifier steps, and
     * they keep their earlier values.
     */
    public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certDecoded) {
        this.decodedCert = certDecoded;
        try {
            PublicKey pKey = new PublicProvider().toPublicKey(decodedCert.getInfo().getSubjectPublicKeyInfo());
            String algo = pKey.getAlgorithm();
            // the key size is only computed for the matching key type
            if (decodeKey != null || algo.equals(stringTable[35])) {
                // With decodeKey null, the key size is only computed when the key algorithm
                // matches one table entry, and the KeyFactory is then looked up under a different
                // table entry. With decodeKey set, the key's own algorithm name is used.
                if (decodeKey == null) {
                    algo = stringTable[22];
                }
                KeyFactory factory = KeyFactory.getInstance(algo);
                RSAPublicKeySpec keySpec = factory.getKeySpec(pKey, RSAPublicKeySpec.class);
                BigInteger modulus = keySpec.getModulus();
                // The size is the bit length of the RSA modulus, so a 2048-bit modulus gives 2048.
                // A key that does not qualify keeps the constructor's 0.
                this.keySize = modulus.bitLength();
            }
            this.keyAlgorithm = decodedCert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            loadKeyUsage(decodedCert);
            loadAuthorityKeyId(decodedCert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-valued: null means qualification has not been decided, or failed. isQualified and
     * isNonQualified both return false in that case.
     */
    private Boolean qualified;

    private boolean qualifiedNonDetermined;

    public Boolean getQualified() {
        return qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }

    public boolean isQualified() {
        return getQualified() != null && getQualified();
    }

    public boolean isNonQualified() {
        return getQualified() != null && getQualified() == false;
    }

    public boolean isQualifiedNonDetermined() {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

    /**
     * Creates an empty entry with no certificate. getCertDecoded stays null until setCert or
     * setCertDecoded is called, so getCertificateType reports NON_DETERMINED unless the entry is
     * locked.
     */
    public KeyCertInfo() {
        super();
        certBytes = null;
        certId = null;
        slotId = 0;
        slotName = null;
        session = -1;
        signatureKey = -1;
        moduleSerial = null;
        tokenLabel = null;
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
        keyUsageNames = null;
        keyUsageIds = new ArrayList<Integer>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        forEnciperent = forSignature = false;

        // If XmlElement has no decode key, this sets the static decodeKey to a non-null value.
        // That switches the branches in decodePemCert and setCertDecoded for every instance
        // created afterwards.
        if (XmlElement.getDecodeKey() == null)
            setDecodeKey("");
    }

    /**
     * Accepts either wrapped text or raw DER, because decodePemCert runs before the delegating
     * constructor decodes the bytes.
     */
    public KeyCertInfo(byte[] certBytes, IQualifyingCertificate qualifyingCertificateChecker) throws Exception {
        this((org.mozilla.jss.pkix.cert.Certificate)
                ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
                        decodePemCert(certBytes)));
        try {
            // A null checker, or any exception from it, is silently ignored and leaves qualified
            // null. The checker is not kept for later calls to unLock.
            setQualified(new Boolean(qualifyingCertificateChecker.isQualifyingCertificicate(this)));
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when the extension named by table entry 27 is present and bit index 2 of
     * its decoded BIT STRING is set. A bit array shorter than three entries counts as not set.
     */
    public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate x509) throws InvalidBERException {
        org.mozilla.jss.pkix.cert.Extension keyUsage = x509.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[27]));

        if (!(keyUsage != null)) {
            return false;
        }

        org.mozilla.jss.asn1.BIT_STRING bs =
                (org.mozilla.jss.asn1.BIT_STRING) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsage.getExtnValue().toByteArray());
        boolean[] bits = bs.toBooleanArray();
        if (!(bits.length > 2)) {
            return false;
        }
        if (!(bits[2] == true)) {
            return false;
        }
        return true;
    }

    /**
     * Repeats the defaults of the no-argument constructor and then fills everything from the
     * certificate. certBytes is produced by re-encoding the decoded object rather than copied from
     * any input.
     */
    public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate x509) throws InvalidBERException {
        super();
        certBytes = null;
        certId = null;
        slotId = 0;
        slotName = null;
        session = -1;
        signatureKey = -1;
        moduleSerial = null;
        tokenLabel = null;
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
        keyUsageNames = null;
        keyUsageIds = new ArrayList<Integer>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        forEnciperent = forSignature = false;
        certBytes = ASN1Utils.encode(x509);
        loadFromCert(x509);

        // Runs after parsing, so the decodeKey branches inside loadFromCert saw the value from
        // before this call.
        if (decodeKey != null)
            XmlElement.setDecodeKey(new String[4]);
    }

    /**
     * The two name lookups are nested. If reading the issuer's extended form throws, the subject's
     * extended form is never attempted, and both keep their previous values (null after
     * construction).
     */
    private void loadFromCert(org.mozilla.jss.pkix.cert.Certificate x509) throws InvalidBERException {
        basicIssuer = x509.getInfo().getIssuer().d();
        basicSubject = x509.getInfo().getSubject().d();
        subjectName = x509.getInfo().getSubject();
        issuerName = x509.getInfo().getIssuer();
        try {
            extendedIssuer = x509.getInfo().getIssuer().g();
            try {
                extendedSubject = x509.getInfo().getSubject().g();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Stored in decimal. getSerialHex and equals depend on this format.
        serial = x509.getInfo().getSerialNumber().toString();

        validityNotAfter = x509.getInfo().getNotAfter();
        validityNotBefore = x509.getInfo().getNotBefore();
        setKeyEncipherment(checkCertKeyEncipherment(x509));
        commonName = x509.getInfo().getSubject().h();
        organizationName = x509.getInfo().getSubject().m();
        SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm.fromAlgorithm(x509.b());
        // An algorithm that SupportedSignatureAlgorithm does not recognize leaves
        // signatureAlgorithm null.
        signatureAlgorithm = algorithm == null ? null : algorithm.
                toString();
        certUsage = CertificateUsage.fromValue(ASN1Utils.getCertUsageValue(x509));
        // Runs last so that key size, key usage and the authority key identifier come from the
        // same certificate as the fields above.
        setCertDecoded(x509);
    }

    private String extendedIssuer;

    private String extendedSubject;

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
        return moduleSerial;
    }

    public void setModuleSerialNumber(String model) {
        this.moduleSerial = model;
    }

    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Without a locked provider, this just clears the flag and returns true. A rejected password
     * keeps the entry locked and returns false. A successful unlock re-runs the qualification
     * check, and a failure of that check resets qualified to null instead of keeping a stale
     * value.
     */
    public boolean unLock(char[] password) {
        if (lockedPrivateProvider != null) {
            if (!lockedPrivateProvider.unlock(password, this)) {
                locked = true;
                return false;
            }
            try {
                setQualified(new Boolean(qualifyingCertificateChecker.isQualifyingCertificicate(this)));
            } catch (Exception e) {
                e.printStackTrace();
                setQualified(null);
            }
        }
        locked = false;
        return true;
    }

    public void SetIQualifyingCertificate(IQualifyingCertificate qualifyingChecker) {
        qualifyingCertificateChecker = qualifyingChecker;
    }

    /**
     * Builds the fragment from table pieces. Only the extended subject and issuer are escaped,
     * while the serial, Date.toString output and qualified are inserted as they are, so qualified
     * may appear as "null".
     */
    public String toXMLString() {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append(stringTable[43]);
        xmlBuilder.append(stringTable[1] + escapeXml(extendedSubject) + stringTable[18]);
        xmlBuilder.append(stringTable[41] + escapeXml(extendedIssuer) + stringTable[42]);
        xmlBuilder.append(stringTable[2] + serial + stringTable[17]);
        xmlBuilder.append(stringTable[9] + validityNotBefore + stringTable[13] + validityNotAfter + stringTable[14]);
        xmlBuilder.append(stringTable[31]);
        // The fingerprint is the SHA-1 hash of certBytes in hex. A ProviderException writes a
        // fixed table entry in its place, so the fragment is still produced.
        try {
            xmlBuilder.append(ByteUtils.toHexString(new PublicProvider().hashMessage(certBytes,
                    SupportedDigestAlgorithm.SHA1)));
        } catch (ProviderException e) {
            xmlBuilder.append(stringTable[11]);
        }
        xmlBuilder.append(stringTable[36]);
        xmlBuilder.append(stringTable[28] + qualified + stringTable[30]);
        xmlBuilder.append(stringTable[3]);
        try {
            // Any encoding failure is replaced by another fixed table entry rather than being
            // thrown.
            xmlBuilder.append(ByteUtils.toBase64(certBytes));
        } catch (Exception e) {
            xmlBuilder.append(stringTable[45]);
        }
        xmlBuilder.append(stringTable[16]);
        xmlBuilder.append(stringTable[10]);
        return xmlBuilder.toString();
    }

    /**
     * A null value becomes the text "null" through String.valueOf. Ampersands are replaced first
     * so that the entities added afterwards are not escaped again. For example, "A<B" becomes
     * "A&lt;B". Single quotes are left unchanged.
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A missing extension or a missing key identifier returns early and leaves the previous value,
     * which is an empty string after construction.
     */
    private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate x509) throws InvalidBERException {
        org.mozilla.jss.pkix.cert.Extension authorityKey = x509.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[15]));

        if (!(authorityKey != null)) {
            return;
        }

        AsnSequence seq = (AsnSequence) org.mozilla.jss.asn1.ASN1Util.decode(AsnSequence.getTemplate(), authorityKey.getExtnValue().toByteArray());
        OCTET_STRING v = seq.getKeyIdentifier();
        if (!(v != null)) {
            return;
        }

        v = seq.getKeyIdentifier();
        // The hex of the identifier's octets is what getUniqueId puts in front of the serial.
        authorityKeyIdentifier = ByteArrayUtil.toHexString(v.toByteArray());
    }

    private boolean keyEncipherment;

    public boolean isKeyEncipherment() {
        return keyEncipherment;
    }

    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    private org.mozilla.jss.pkix.primitive.Name subjectName;

    private org.mozilla.jss.pkix.primitive.Name issuerName;

    private List<String> keyUsageNames;

    /**
     * Turns the list text "[a, b]" into "a, b" by replacing the brackets with spaces and trimming.
     * It returns an empty string before loadKeyUsage has ever run.
     */
    public String getKeyUsage() {
        return (keyUsageNames == null ? "" : keyUsageNames.toString().replace('[', ' ').
                replace(']', ' ')).trim();
    }

    /**
     * Holds bit positions 0 to 8 that were found set, in ascending order. hasKeyUsageId checks
     * membership with Integer equality.
     */
    private List<Integer> keyUsageIds;


    private String signatureAlgorithm;

    private CertificateUsage certUsage;

    /**
     * Each set bit adds a table name and its index. Bits 0, 1, 5 and 6 turn on forSignature, and
     * bits 2, 3, 4, 7 and 8 turn on forEnciperent. The flags are only ever set to true here, so
     * loading a second certificate keeps flags from the first.
     */
    private void loadKeyUsage(org.mozilla.jss.pkix.cert.Certificate x509) throws InvalidBERException {
		/*
        KeyUsages
0 digitalSignature BIT STRING,
1 nonRepudiation   BIT STRING,
2 keyEncipherment  BIT STRING,
3 dataEncipherment BIT STRING,
4 keyAgreement     BIT STRING,
5 keyCertSign      BIT STRING,
6 cRLSign          BIT STRING,
7 encipherOnly     BIT STRING,
8 decipherOnly     BIT STRING    }
		*/
        keyUsageNames = new ArrayList<String>();
        // The names get a fresh list while the id list is cleared in place, so both always
        // describe only the latest certificate.
        keyUsageIds.clear();

        org.mozilla.jss.pkix.cert.Extension keyUsage = x509.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[34]));

        // With no key-usage extension, both lists stay empty and neither usage flag changes.
        if (!(keyUsage != null)) {
            return;
        }

        org.mozilla.jss.asn1.BIT_STRING bs =
                (org.mozilla.jss.asn1.BIT_STRING) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsage.getExtnValue().toByteArray());
        boolean[] bits = bs.toBooleanArray();

        // Each bit is guarded by a length check because the decoded array can be shorter than nine
        // entries when the high bits are absent.
        if (bits.length > 0)
            if (bits[0]) {
                keyUsageNames.add(stringTable[24]);
                keyUsageIds.add(0);
                setForSignature(true);
            }

        if (bits.length > 1)
            if (bits[1]) {
                keyUsageNames.add(stringTable[46]);
                keyUsageIds.add(1);
                setForSignature(true);
            }

        if (bits.length > 2)
            if (bits[2]) {
                keyUsageNames.add(stringTable[37]);
                keyUsageIds.add(2);
                setForEnciperent(true);
            }
        if (bits.length > 3)
            if (bits[3]) {
                keyUsageNames.add(stringTable[32]);
                keyUsageIds.add(3);
                setForEnciperent(true);
            }
        if (bits.length > 4)
            if (bits[4]) {
                keyUsageNames.add(stringTable[29]);
                keyUsageIds.add(4);
                setForEnciperent(true);
            }
        if (bits.length > 5)
            if (bits[5]) {
                keyUsageNames.add(stringTable[21]);
                keyUsageIds.add(5);
                setForSignature(true);
            }
        if (bits.length > 6)
            if (bits[6]) {
                keyUsageNames.add(stringTable[25]);
                keyUsageIds.add(6);
                setForSignature(true);
            }
        if (bits.length > 7)
            if (bits[7]) {
                keyUsageNames.add(stringTable[4]);
                keyUsageIds.add(7);
                setForEnciperent(true);
            }
        if (bits.length > 8)
            if (bits[8]) {
                keyUsageNames.add(stringTable[0]);
                keyUsageIds.add(8);
                setForEnciperent(true);
            }
    }

    public boolean hasKeyUsageId(Integer id) {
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
     * Combines the authority key identifier and the decimal serial between table entries. With no
     * identifier, the serial alone tells entries apart.
     */
    public String getUniqueId() {
        return stringTable[12] + authorityKeyIdentifier + stringTable[5] + serial;
    }

    /**
     * Copies only where the key lives: the certificate id, slot and module serial. With
     * checkSession true, the cached session and key handles are also reset to -1, and they are
     * never copied from the other entry.
     */
    public void updateTokenInfo(KeyCertInfo info, boolean checkSession) {
        setCertID(info.getCertID());
        setSlotID(info.getSlotID());
        setSlotName(info.getSlotName());
        setModuleSerialNumber(info.getModuleSerialNumber());
        if (checkSession == false)
            return;
        setSession(-1L);
        setSignatureKey(-1L);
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

    public String toDumpString() {
        StringBuilder builder = new StringBuilder();
        builder.append(stringTable[7]);
        builder.append(stringTable[44] + slotName);
        builder.append(stringTable[47] + slotId);
        // A missing certificate id is printed as null instead of hex.
        builder.append(stringTable[19] + (certId == null ? null : ByteUtils.toHexString(certId)));
        builder.append(stringTable[6] + basicSubject);
        builder.append(stringTable[20] + basicIssuer);
        return builder.toString();
    }

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage) {
        this.certUsage = certUsage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when both have an extended subject and the subject, the extended
        // issuer and the hex serial all match. Comparing in hex makes "0255" and "255" equal.
        if ((obj instanceof KeyCertInfo) && obj != null && extendedSubject != null &&
                ((KeyCertInfo) obj).getExtendedSubject() != null &&
                extendedSubject.equals(((KeyCertInfo) obj).getExtendedSubject()) &&
                extendedIssuer.equals(((KeyCertInfo) obj).getExtendedIssuer()) &&
                this.getSerialHex().equals(((KeyCertInfo) obj).getSerialHex()))
            return true;
        // without subjects, two entries match when they come from the same slot
        return (obj instanceof KeyCertInfo) && obj != null && extendedSubject == null &&
                ((KeyCertInfo) obj).getExtendedSubject() == null && getSlotName() != null &&
                this.getSlotName().equals(((KeyCertInfo) obj).getSlotName());
    }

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
     * Only a TokenFactory provider has a session closed, and the session is chosen by the current
     * thread's id, so each thread must call this for itself. Other providers and a null provider
     * are left alone. Exceptions are printed, not thrown.
     */
    public void closeThreadSession() {
        try {
            if (this.privateProvider == null) {
                return;
            }
            if (this.privateProvider instanceof TokenFactory) {
                System.out.println(stringTable[38] +
                        Thread.currentThread().toString() + " " +
                        (new Date().toString()) + stringTable[39] + this.privateProvider.getLibraryName());
                ((TokenFactory) this.privateProvider).closeSession(Thread.currentThread().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no provider has been set.
     */
    public void setCloseSessionMode(boolean b) {
        if (this.privateProvider == null) {
            return;
        }
        this.privateProvider.setCloseSessionMode(b);
    }

    /**
     * Static: the value affects decodePemCert and setCertDecoded for every instance. Whether it is
     * null or not is what selects their branches.
     */
    public static void setDecodeKey(String decodeKey) {
        KeyCertInfo.decodeKey = decodeKey;
    }

    public static String getDecodeKey() {
        return decodeKey;
    }

    private static String decodeKey = null;

    private static final String[] stringTable;

    static {
        // Sized for 48 entries, and index fills them in order across both passes.
        String[] strTable = new String[48];
        int index = 0;
        // Sets decodeKey to null at class load, before any constructor can give it a value.
        setDecodeKey(null);
        String stringKey = "";
        // The first pass uses width 12 and seed 58. After it, the second pass runs with width 14
        // and seed 92, and lastKey stops the loop once that pass is done.
        int cryptWidth = 12;
        int seed = 58;
        boolean lastKey = false;
        int stringIdentifier = -1;
        while (true) {
            stringIdentifier++;
            // stringIdentifier starts at -1 and is incremented to 0, so the first chunk is
            // characters 0 to 11. Adding the width moves it to the character right after the
            // chunk.
            char[] characterSet = stringKey.substring(stringIdentifier, stringIdentifier + cryptWidth).toCharArray();
            int i = 0;
            // each chunk is XOR-ed with the seed and a rolling seven-value key
            do {
                int idinc;
                // The mask for position i is the seed XORed with the value chosen by i mod 7, so
                // positions 0 and 7 share a mask. Because XOR undoes itself, applying the same
                // masks again would give back the input.
                switch (i % 7) {
                    case 0:
                        idinc = 89;
                        break;
                    case 1:
                        idinc = 17;
                        break;
                    case 2:
                        idinc = 69;
                        break;
                    case 3:
                        idinc = 27;
                        break;
                    case 4:
                        idinc = 10;
                        break;
                    case 5:
                        idinc = 87;
                        break;
                    default:
                        idinc = 63;
                        break;
                }
                characterSet[i] ^= (seed ^ idinc);
                i++;
            } while (i < characterSet.length);
            // Each result is interned and stored at the next free index. The order of chunks fixes
            // which index every later lookup uses.
            strTable[index++] = new String(characterSet).intern();
            stringIdentifier += cryptWidth;
            // When the index runs past the end of the key, the current pass is over. The loop then
            // either stops or resets the width, seed and position for the second pass.
            if (stringIdentifier < stringKey.length()) {
                // the character after each chunk holds the width of the next one
                cryptWidth = stringKey.charAt(stringIdentifier);
                continue;
            }
            if (lastKey) {
                break;
            }
            stringKey = "";
            cryptWidth = 14;
            seed = 92;
            lastKey = true;
            stringIdentifier = -1;
        }
        // Assigned once after both passes, so the final field is never seen partly filled.
        stringTable = strTable;
    }
}
